/*
 * Tests shareScreenshot. The script sends JSON with the share text, the screen name in ishome, the
 * pixels as ARGB ints, and the width and height. The manager crops the image for that screen,
 * writes it as a PNG under the cache's TTS_FOTO folder and opens a chooser that shares it through
 * the FileProvider. A screen without a crop keeps the whole image, and input that cannot be
 * cropped or filled shares nothing.
 */
package com.cocos.game;

import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    @After
    public void endProcess() throws Exception {
        Launcher.endProcess();
    }

    @Test
    public void homeScreenshotIsCroppedSavedAsPngAndSharedThroughTheProvider() throws Exception {
        AppActivity activity = Launcher.start().get();

        send("shareScreenshot", screenshot("home", 40, 80, 40 * 80));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Play with me", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.cocos.game.provider/screenshots/shareScreenShot.png", stream.toString());
        // A 32x32 square from (4, 24) of the image as read, whose rows are the script's bottom up.
        BufferedImage png = ImageIO.read(new File(activity.getCacheDir(), "TTS_FOTO/shareScreenShot.png"));
        assertEquals(32, png.getWidth());
        assertEquals(32, png.getHeight());
        // The crop's top-left is row 24 of the flipped image, which is the script's row 79 - 24 =
        // 55, so its colour is 4 + 55 * 40 = 2204.
        assertEquals(pixel(4, 79 - 24), png.getRGB(0, 0));
        // The bottom-right is (35, 55) in the flipped image, which is the script's row 24, giving
        // colour 35 + 24 * 40 = 995.
        assertEquals(pixel(4 + 31, 79 - 24 - 31), png.getRGB(31, 31));
    }

    @Test
    public void eachScreenGetsItsCropAndBadInputSharesNothing() throws Exception {
        AppActivity activity = Launcher.start().get();
        File file = new File(activity.getCacheDir(), "TTS_FOTO/shareScreenShot.png");

        send("shareScreenshot", screenshot("result", 40, 80, 40 * 80));
        // The result screen's crop starts one row higher, at 23; goodjob's starts at 17.
        assertEquals(pixel(4, 79 - 23), ImageIO.read(file).getRGB(0, 0));
        send("shareScreenshot", screenshot("goodjob", 40, 80, 40 * 80));
        assertEquals(pixel(4, 79 - 17), ImageIO.read(file).getRGB(0, 0));
        send("shareScreenshot", screenshot("menu", 40, 80, 40 * 80));
        // The menu screen is not cropped, so all 80 rows remain and its first row is the script's
        // last.
        assertEquals(80, ImageIO.read(file).getHeight());
        assertEquals(pixel(0, 79), ImageIO.read(file).getRGB(0, 0));
        // Drains the three choosers so the last check sees only what the bad inputs start.
        for (int i = 0; i < 3; i++) {
            shadowOf(activity).getNextStartedActivity();
        }

        // A 32-pixel square does not fit in a 20-pixel-high image; 100 pixels are too few for 40x80.
        send("shareScreenshot", screenshot("home", 40, 20, 40 * 20));
        send("shareScreenshot", screenshot("home", 40, 80, 100));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void screenShotOfAViewHasTheViewsSize() throws Exception {
        AppActivity activity = Launcher.start().get();

        // An empty second argument still yields a bitmap the size of the surface view.
        Bitmap bitmap = new ShareManager(activity, activity.getSurfaceView())
                .getScreenShot(activity.getSurfaceView(), "");

        assertEquals(activity.getSurfaceView().getWidth(), bitmap.getWidth());
        assertEquals(activity.getSurfaceView().getHeight(), bitmap.getHeight());
    }

    /** The script's pixel at (x, y): opaque, with its index in the array as its colour. */
    private static int pixel(int x, int y) {
        // 40 is the width every test image here uses, which matches the index the screenshot
        // helper gives each pixel.
        return 0xFF000000 | (x + y * 40);
    }

    private static String screenshot(String screen, int w, int h, int count) throws Exception {
        JSONArray image = new JSONArray();
        for (int i = 0; i < count; i++) {
            image.put(0xFF000000 | i);
        }
        return new JSONObject().put("text", "Play with me").put("ishome", screen)
                .put("image", image).put("w", w).put("h", h).toString();
    }
}
