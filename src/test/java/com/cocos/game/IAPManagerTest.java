/*
 * Tests the purchase flow end to end against the BillingClient stub. Store start-up lists the
 * catalog's products, and a coin pack is bought, reported and consumed. Cancelled or failed flows
 * give onFailedIAP, and the remove-ads product is acknowledged, kept and restored. The buy helper
 * plays the player's part by paying the flow the manager opened.
 */
package com.cocos.game;

import static com.cocos.game.Launcher.awaitReply;
import static com.cocos.game.Launcher.idle;
import static com.cocos.game.Launcher.reply;
import static com.cocos.game.Launcher.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bytebrew.bytebrewlibrary.ByteBrew;
import com.cocos.lib.JsbBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IAPManagerTest {
    private static final String REMOVE_ADS = "com.owngames.tipe.x.removeads";
    private static final String COIN = "com.owngames.tipe.x.coin_1";

    @After
    public void endProcess() throws Exception {
        Launcher.endProcess();
    }

    @Test
    public void storeStartsThenACoinPackIsBoughtAndConsumedAndFailedFlowsAreReported() throws Exception {
        ActivityController<AppActivity> app = Launcher.start();
        // The store answers only after its connection and queries finish, so the reply is awaited.
        // Its iap field is itself a JSON array held as a string.
        JSONArray products = new JSONArray(new JSONObject(awaitReply("finishInitIAP")).getString("iap"));
        assertEquals(18, products.length());
        assertEquals(COIN, products.getJSONObject(1).getString("type"));
        assertEquals("IDR15,000.00", products.getJSONObject(1).getString("price"));

        buy(app, COIN);
        assertEquals(COIN, reply("onbought"));
        // The purchase is also reported to the ByteBrew stub as an event naming the item.
        assertTrue(ByteBrew.events.stream().anyMatch(e -> e.startsWith("purchase ") && e.contains("item=" + COIN)));
        // Consumed: nothing is left to restore.
        send("restorePurchases", "");
        // With nothing to restore, the script gets a notice titled Informasi.
        assertEquals("Informasi", new JSONObject(reply("NotifBeliIAP")).getString("title"));

        send("purchaseItem", "{\"sku\": \"" + COIN + "\"}");
        // True shows that purchaseItem opened a flow. A cancel and an error both end as
        // onFailedIAP.
        assertTrue(BillingClient.endOpenFlow(BillingClient.BillingResponseCode.USER_CANCELED));
        idle();
        assertEquals("", reply("onFailedIAP"));
        // Cleared so the second onFailedIAP cannot be mistaken for the first.
        JsbBridge.received.clear();
        send("purchaseItem", "{\"sku\": \"" + COIN + "\"}");
        assertTrue(BillingClient.endOpenFlow(BillingClient.BillingResponseCode.ERROR));
        idle();
        assertEquals("", reply("onFailedIAP"));

        send("purchaseItem", "{\"sku\": \"com.owngames.tipe.x.unknown\"}");
        // An unknown product opens no flow, so there is none to pay.
        assertFalse(BillingClient.payOpenFlow());
    }

    @Test
    public void removeAdsIsAcknowledgedButKeptAndRestored() throws Exception {
        ActivityController<AppActivity> app = Launcher.start();
        awaitReply("finishInitIAP");

        buy(app, REMOVE_ADS);
        assertEquals(REMOVE_ADS, reply("onbought"));
        List<Purchase> owned = new ArrayList<>();
        // A separate client sees the same purchases, because the stub keeps them for the running
        // application.
        BillingClient.newBuilder(app.get()).build().queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (result, purchases) -> owned.addAll(purchases));
        idle();
        assertEquals(1, owned.size());
        // Remove-ads is acknowledged rather than consumed, so it stays owned.
        assertTrue(owned.get(0).isAcknowledged());

        JsbBridge.received.clear();
        send("restorePurchases", "");
        assertEquals(REMOVE_ADS, reply("onbought"));
        // Something was restored, so no notice is sent.
        assertNull(reply("NotifBeliIAP"));
        JSONArray products = new JSONArray(new JSONObject(reply("finishInitIAP")).getString("iap"));
        assertEquals("x1", products.getJSONObject(0).getString("price"));
        send("purchasedItemList", "");
        // The script's list holds the one owned product id.
        assertEquals("[\"" + REMOVE_ADS + "\"]", reply("purchasedItemList"));
    }

    /** Buys the product: the store's screen covers the game while the player pays. */
    private static void buy(ActivityController<AppActivity> app, String sku) {
        send("purchaseItem", "{\"sku\": \"" + sku + "\"}");
        app.pause();
        assertTrue(BillingClient.payOpenFlow());
        // Delivers the purchase to the manager's listener on the main looper.
        idle();
        // Resuming runs IAPManager.onResume(false) through AppActivity, as it would after a real
        // purchase screen.
        app.resume();
        idle();
    }
}
