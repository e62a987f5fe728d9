/*
 * Turns a screenshot, sent as a JSON string of pixel values, into a PNG and offers it with a text
 * message through the system share chooser. shareScreenshot parses the JSON, rebuilds the rows
 * into a Bitmap, may crop a square chosen by the "ishome" mode, writes it to a cache file, exposes
 * it through a FileProvider URI, grants access to matching apps and starts the chooser.
 * getScreenShot separately draws a SurfaceView into a new bitmap.
 */
package com.cocos.game;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.SurfaceView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareManager {
    public static final String TAG = "ShareManager";
    private AppActivity appActivity;
    private Context context;
    private SurfaceView rootView;
    public ShareManager(Context context, SurfaceView rootView) {
        // The context must be an AppActivity or this cast throws ClassCastException.
        this.appActivity = (AppActivity)context;
        this.context = context;
        this.rootView = rootView;
    }
    public Bitmap getScreenShot(SurfaceView view,String msg){
        //设置是否可以进行绘图缓存
        view.setDrawingCacheEnabled(true);
        // Bitmap.createBitmap throws IllegalArgumentException if the view is not yet laid out and
        // its width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(
                view.getWidth(),
                view.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;

    }
    public void shareScreenshot(String data){
        Bitmap bitmap;
        try {
            JSONObject object = new JSONObject(data);
            String text = object.getString("text");
            String ishome = object.getString("ishome");
            JSONArray imageArr = object.getJSONArray("image");
            int width = object.getInt("w");
            int height = object.getInt("h");

            // The "image" array needs at least w*h entries; a shorter one makes getInt throw, the
            // outer catch logs it and nothing is shared.
            int[] pixels = new int[imageArr.length()];

            int index = 0;
            // 从为截图参数的顶部开始
            for(int y = height - 1; y >= 0; y--)
            {
                for(int x = 0; x < width; x++)
                {
                    pixels[index] = imageArr.getInt(x + y * width);
                    index++;
                }
            }
            bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);

            // Both sides use width, so the crop is a square of 0.8×width: width 720 gives
            // ceil(576.0)=576.
            int cropWidth = (int)Math.ceil((width * 0.8f));
            int cropHeight = (int)Math.ceil((width * 0.8f));

            if(ishome.compareTo("home") == 0){
                // The square is centred: for 720×1280 the origin is x=360-288=72, y=640-288=352.
                bitmap = Bitmap.createBitmap(bitmap,width/2-cropWidth/2,height/2-cropHeight/2,cropWidth,cropHeight);
            }else if(ishome.compareTo("result") == 0){
                // The square is shifted up by cropWidth*31/768 with integer division:
                // 576*31/768=23, so y=329.
                bitmap = Bitmap.createBitmap(bitmap,width/2-cropWidth/2,height/2 - (cropWidth*31/768) -cropHeight/2,cropWidth,cropHeight);
            }else if(ishome.compareTo("goodjob") == 0){
                // The shift here is 576*173/768=129, so y=223; any other mode keeps the uncropped
                // image.
                bitmap = Bitmap.createBitmap(bitmap,width/2-cropWidth/2,height/2 - (cropWidth*173/768) -cropHeight/2,cropWidth,cropHeight);
            }


            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            File file = new File(context.getCacheDir(),"TTS_FOTO");
            if(!file.exists()){
                file.mkdir();
            }
            // Each call overwrites the same file.
            file = new File(file,"shareScreenShot.png");
            // The stream is closed however the write ends; a failed write shares nothing.
            try (OutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG,100,os);
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // The authority and this cache path must match a provider declared for the app, or
            // getUriForFile throws.
            Uri shareFileUri = FileProvider.getUriForFile(context,context.getPackageName() + ".provider", file);

            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra(Intent.EXTRA_TITLE, "Let's Play!");
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            Intent chooser = Intent.createChooser(intent, "Share to..");

            // Grant permissions for each candidate app
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(
                    chooser, PackageManager.MATCH_DEFAULT_ONLY);

            String packageName;
            for (ResolveInfo resolveInfo : resInfoList) {
                packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, shareFileUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Any failure is only printed, and the caller is not told.
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
