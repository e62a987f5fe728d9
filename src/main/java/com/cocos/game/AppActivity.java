/*
 * Hosts the game as a Cocos activity that starts the Play Games, billing, sharing and
 * input-mapping managers. It then takes each message the script sends through JsbBridge and routes
 * it by name to one of them. Some replies go back from here with JsbBridge.sendToScript, while
 * others, such as finishSignIn, come from the managers. Resuming lets the billing manager check
 * purchases again, and activity results go to the Play Games manager.
 */
package com.cocos.game;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cocos.lib.CocosActivity;
import com.cocos.lib.JsbBridge;
import com.google.android.libraries.play.games.inputmapping.Input;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class AppActivity extends CocosActivity {
    private ShareManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GPGSManager.Initialize(this);
        // IAPManager queries its own product list; no key, product list or game id is handed in.
        IAPManager.Initialize(this, null, null, null);
        shareManager = new ShareManager(this, getSurfaceView());
        Input.getInputMappingClient(this).setInputMappingProvider(new InputSDKManager(this));

        // Set after every manager exists, so a message routed here finds them already created.
        JsbBridge.setCallback(this::onScriptMessage);
    }

    /**
     * Routes a message from the game's script (arg0 is its name, arg1 its argument) to the
     * manager that handles it.
     */
    private void onScriptMessage(String arg0, String arg1) {
        // Fetched for every message, including those meant for other managers.
        GPGSManager gpgs = GPGSManager.getInstance();
        try {
            switch (arg0) {
                case "showPreroll":
                    AppOpenManager.Instance.showAdIfAvailable(true);
                    break;
                case "trySignIn":
                    gpgs.trySignIn();
                    break;
                case "getUserId":
                    JsbBridge.sendToScript("getUserId", gpgs.getUserId());
                    break;
                case "getUserName":
                    JsbBridge.sendToScript("getUserName", gpgs.getUserName());
                    break;
                case "claimAchievement":
                    gpgs.claimAchievement(arg1);
                    break;
                case "writeSnapshot":
                    JSONObject save = new JSONObject(arg1);
                    // The argument is JSON such as {"data": "level=3", "title": "Level 3"}. A
                    // missing key throws JSONException, which is caught below, and nothing is
                    // saved.
                    gpgs.writeSnapshot(save.getString("data").getBytes(StandardCharsets.UTF_8), save.getString("title"));
                    break;
                case "loadSnapshot":
                    gpgs.loadSnapshot();
                    break;
                case "showSavedGamesUI":
                    gpgs.showSavedGamesUI();
                    break;
                case "purchaseItem":
                    IAPManager.getInstance().purchaseItem(arg1);
                    break;
                case "restorePurchases":
                    // Restoring takes the resume path with true. When nothing is owned, the script
                    // then gets a NotifBeliIAP notice.
                    IAPManager.getInstance().onResume(true);
                    break;
                case "purchasedItemList":
                    JsbBridge.sendToScript("purchasedItemList", IAPManager.getInstance().purchasedItemList());
                    break;
                case "shareScreenshot":
                    shareManager.shareScreenshot(arg1);
                    break;
                default:
                    Log.w("AppActivity", "Unknown script message: " + arg0);
            }
        } catch (JSONException e) {
            // The message is dropped after logging, and the script gets no reply.
            Log.e("AppActivity", "Bad argument for " + arg0, e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after each return to the game, such as when the store's purchase screen closes.
        IAPManager.getInstance().onResume(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result's intent is passed on; the request and result codes are not.
        GPGSManager.getInstance().onActivityResult(data);
    }
}
