/*
 * Sells and restores Google Play in-app products for a Cocos game and reports each result to
 * script through JsbBridge. Initialize creates the singleton, whose constructor starts the billing
 * connection and defers doQueryPendingItem until setup finishes. That query fetches product
 * details and current purchases in parallel, and finishRecekIAP publishes the priced catalog once
 * both have arrived. Purchases from purchaseItem, onPurchasesUpdated or onResume pass through
 * tryProsesPurchase (acknowledge) and tryConsume (analytics, then consume unless it is the first
 * SKU), and end in purchaseSuccess, which notifies script and republishes the catalog.
 */
package com.cocos.game;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.bytebrew.bytebrewlibrary.ByteBrew;
import com.cocos.lib.JsbBridge;
import com.google.common.collect.ImmutableList;

import java.util.List;

import org.json.JSONObject;

public class IAPManager implements PurchasesUpdatedListener {
    /**
     * Set only by Initialize and null until then. tryConsume reaches purchaseSuccess and
     * purchaseFailed through it, so a second Initialize sends those callbacks to the new instance.
     */
    private static IAPManager Instance = null;
    
    private Activity activity;
    private BillingClient mBillingClient;
    /**
     * Null until the first successful product-details query. purchaseItem, tryProsesPurchase and
     * tryConsume iterate it, so they rely on that query having finished.
     */
    private List<ProductDetails> mProductDetailsList;
    /**
     * Replaced whole by every purchases query. purchaseSuccess removes consumed entries so that
     * finishRecekIAP no longer shows them as owned.
     */
    private List<Purchase> purchaseList;
    private String curSKUId;
    /**
     * doQueryPendingItem reads this to decide whether its query runs now or waits in pendingTask.
     * Setup completion sets it true and a disconnect sets it false.
     */
    private boolean billingServiceIsConnected;
    /**
     * Holds at most one deferred query, so a later doQueryPendingItem call made before connection
     * overwrites it.
     */
    private Runnable pendingTask = null;
    /**
     * Both flags only ever go from false to true, and finishRecekIAP does nothing until both are
     * set.
     */
    private boolean finishQueryProduct = false;
    private boolean finishQueryPurchase = false;

    /**
     * Order matters. doQueryPendingItem reads indexes 0 through 17, so at least 18 entries are
     * needed. Index 0 is the one product that tryConsume delivers without consuming, which keeps
     * it listed as owned.
     */
    private String[] sku = new String[]{
        "com.owngames.tipe.x.removeads",
        "com.owngames.tipe.x.coin_1",
        "com.owngames.tipe.x.coin_2",
        "com.owngames.tipe.x.coin_3",
        "com.owngames.tipe.x.coin_4",
        "com.owngames.tipe.x.bundle1",
        "com.owngames.tipe.x.bundle2",
        "com.owngames.tipe.x.bundle3",
        "com.owngames.tipe.x.bundle4",
        "com.owngames.tipe.x.bundle5",
        "com.owngames.tipe.x.peridot1",
        "com.owngames.tipe.x.peridot2",
        "com.owngames.tipe.x.peridot3",
        "com.owngames.tipe.x.tiket1",
        "com.owngames.tipe.x.tiket2",
        "com.owngames.tipe.x.chip1",
        "com.owngames.tipe.x.chip2",
        "com.owngames.tipe.x.chip3"
    };

    public static IAPManager getInstance() {
        return Instance;
    }

    /**
     * Must run before anything calls getInstance, which returns null until then.
     */
    public static void Initialize(Activity act, String ks, String[] sku, String i) {
        Instance = new IAPManager(act, ks, sku, i);
    }

    private IAPManager(Activity activity, String ks, String[] sku, String i) {
        this.activity = activity;
        curSKUId = null;
        myGameId = "-1";
        // billingServiceIsConnected is still false here, so this call only stores the query in
        // pendingTask. The query runs from onBillingSetupFinished below.
        doQueryPendingItem();

        billingServiceIsConnected = false;
        // enablePendingPurchases lets purchases arrive in PENDING state. Every handler here acts
        // only on PURCHASED, so pending purchases wait for a later query.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Sets the flag whatever the response code is. It then starts the deferred query
                // on its own thread, so the query's 5-second sleep does not block this callback.
                billingServiceIsConnected = true;
                if (pendingTask != null) {
                    new Thread(pendingTask).start();
                    pendingTask = null;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Later doQueryPendingItem calls park their work in pendingTask until a setup
                // callback fires again.
                billingServiceIsConnected = false;
            }
        });
    }

    /**
     * Builds a job that waits 5 seconds and then asks, at the same time, for details of all 18
     * SKUs and for the owned in-app purchases. Each answer sets its flag and calls finishRecekIAP,
     * so whichever answer arrives second publishes the catalog. The job runs on a new thread if
     * connected and is otherwise parked in pendingTask.
     */
    public void doQueryPendingItem() {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);

                    ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.of(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[0])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[1])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[2])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[3])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[4])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[5])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[6])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[7])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[8])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[9])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[10])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[11])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[12])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[13])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[14])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[15])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[16])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build(),
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(sku[17])
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    );
                    QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                            .setProductList(productList)
                            .build();
                    mBillingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails>  list) {
                            // A non-OK answer leaves finishQueryProduct false, so finishRecekIAP
                            // never publishes and mProductDetailsList keeps its earlier value.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mProductDetailsList = list;
                                finishQueryProduct = true;
                                finishRecekIAP();
                            }
                        }
                    });

                    final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                            // Unlike the product-details callback, this stores the list and sets
                            // the flag whatever the response code is.
                            purchaseList = list;
                            finishQueryPurchase = true;
                            finishRecekIAP();
                        }
                    });
                } catch (Exception e) {
                    // Catches an interrupted sleep and any exception thrown while building or
                    // sending the queries. In that case the job ends without setting either flag.
                    e.printStackTrace();
                }
            }
        };
        if (billingServiceIsConnected) {
            new Thread(runnable).start();
        } else {
            pendingTask = runnable;
        }
    }

    /**
     * Returns a JSON-style array of the first product id of each PURCHASED purchase. For example,
     * owned purchases of coin_1 and bundle2 give
     * ["com.owngames.tipe.x.coin_1","com.owngames.tipe.x.bundle2"]. A null list or no owned
     * purchases yields "[]".
     */
    public String purchasedItemList(){
        // Return harus string array skuID barang
        String itemPurchasedListInString = "[" ;
        if(purchaseList == null) return "[]";
        int isiLagi = 0;
        String next = "";
        for(Purchase p : purchaseList){
            if(p.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                // isiLagi is 0 only before the first match, so commas go between entries and never
                // lead.
                if(isiLagi != 0) next = next + ",";
                next = next + "\""+p.getProducts().get(0)+"\"";
                isiLagi = 1;
            }
        }
        itemPurchasedListInString = itemPurchasedListInString+next+"]";
        return itemPurchasedListInString;
    }

    /**
     * With dariRefresh true, an empty result tells the player there is nothing to restore.
     * Otherwise each PURCHASED purchase is processed as a buy. finishRecekIAP calls this once with
     * false after the first catalog publish.
     */
    public void onResume(boolean dariRefresh) {
        // Callback dari onresume, use to query purchases.
        if (mBillingClient != null) {
            // purchaseItem sets isProsesBuying before launching the billing flow. The first resume
            // after that is therefore skipped, leaving the purchase to onPurchasesUpdated, and the
            // flag is cleared so the next resume queries normally.
            if(isProsesBuying) {
                isProsesBuying = false;
                return;
            }
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build();
            mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                    purchaseList = purchases;
                    finishQueryPurchase = true;
                    // This test comes before the response-code check, so any empty result with
                    // dariRefresh true takes this branch. A non-empty result falls through to the
                    // OK check below.
                    if(dariRefresh && purchaseList.size() == 0){
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("title", "Informasi");
                            jsonObject.put("desc", "Tidak ada transaksi yang belum dipulihkan.");
                            JsbBridge.sendToScript("NotifBeliIAP", jsonObject.toString());
                        } catch (Exception e) {}
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Passing true sends the purchase through tryConsume and then
                        // purchaseSuccess with onbought, so the game delivers purchases left
                        // unconsumed.
                        for(Purchase k : purchases){
                            if(k.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                tryProsesPurchase(k, true);
                            }
                        }
                    }
                }
            });

        }
    }

    /**
     * Builds a string such as
     * [{"type":"com.owngames.tipe.x.removeads","price":"x1"},{"type":"com.owngames.tipe.x.coin_1","price":"<formatted
     * price>"}], in the order of mProductDetailsList. Any product with a PURCHASED purchase gets
     * the price "x1". The string is sent to script as the value of the "iap" key, so script must
     * parse that value a second time.
     */
    public void finishRecekIAP() {
        // Returns silently until both queries have reported. purchaseSuccess also calls this to
        // refresh the catalog after each delivery.
        if (finishQueryPurchase == true && finishQueryProduct == true) {
            String array = "[";
            for (int i = 0; i < mProductDetailsList.size(); i++) {
                // Every product here was queried as INAPP, which is what supplies the one-time
                // offer details that carry the formatted price.
                String ePrice = mProductDetailsList.get(i).getOneTimePurchaseOfferDetails().getFormattedPrice();
                if (purchaseList != null) {
                    boolean sudahPunya = false;
                    for (int j = 0; j < purchaseList.size(); j++) {
                        for (String k : purchaseList.get(j).getProducts()) {
                            // A purchase may hold several product ids, so each one is compared.
                            // The break on sudahPunya stops at the first owning purchase.
                            if (k.compareTo(mProductDetailsList.get(i).getProductId()) == 0 && purchaseList.get(j).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                sudahPunya = true;
                                ePrice = "x" + 1;
                                break;
                            }
                        }
                        if (sudahPunya) {
                            break;
                        }
                    }
                }
                String next = "{" + "\"type\":\"" + mProductDetailsList.get(i).getProductId() + "\"," + "\"price\":\"" + ePrice + "\"}";
                array = array + next;
                if (i != mProductDetailsList.size() - 1) {
                    array = array + ",";
                }
            }
            array = array + "]";
            try {
                JSONObject jsonObject = new JSONObject();
                // Putting the hand-built array string into JSONObject escapes its quotes, so the
                // value arrives as "[{\"type\":...}]".
                jsonObject.put("iap", array);
                JsbBridge.sendToScript("finishInitIAP", jsonObject.toString());
            } catch (Exception e) {}
            // Only the first publish triggers onResume(false), which delivers purchases left
            // unconsumed from earlier sessions. Later republishes from purchaseSuccess skip it, so
            // a delivery does not start another purchases query.
            if(firstOnly){
                onResume(false);
                firstOnly = false;
            }
        } 
    }

    boolean firstOnly = true;

    /**
     * purchaseItem sets this, and onResume clears it to skip one purchases query.
     */
    boolean isProsesBuying = false;

    /**
     * Expects JSON such as {"sku":"com.owngames.tipe.x.coin_1"}. Malformed JSON, a missing key or
     * a catalog not yet queried throws inside the try, and the exception is dropped without
     * notifying script.
     */
    public void purchaseItem(String a) {
        // Parse parameter disini dari JSON(SKUID)
        try {

            JSONObject obj = new JSONObject(a);
            String productId = obj.getString("sku");

            // Set before any early return, so even the already-owned path below suppresses the
            // next onResume query.
            isProsesBuying = true;

            // Get Purchase Item
            boolean sudahPunya = false;
            // If a PURCHASED purchase already contains the product, that purchase is processed
            // again instead of starting a new flow. For example, a coin pack bought but never
            // consumed is consumed and delivered now.
            if (purchaseList != null) {
                outerloop:
                for (Purchase k : purchaseList) {
                    if(k.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        for (String product : k.getProducts()) {
                            if (product.compareTo(productId) == 0) {
                                sudahPunya = true;
                                tryProsesPurchase(k, true);
                                break outerloop;
                            }
                        }
                    }
                }
            }

            if(sudahPunya) return;

            curSKUId = productId;

            //Cari PD
            ProductDetails pd = null;
            // Products whose details query failed are absent from this list, which leads to the
            // log line below and no script callback.
            for(ProductDetails pds : mProductDetailsList) {
                if (pds.getProductId().compareTo(productId) == 0) {
                    pd = pds;
                    break;
                }
            }
            // The flow's outcome arrives later in onPurchasesUpdated, not as a return value here.
            if(pd != null){
                ImmutableList productDetailsParamsList =
                        ImmutableList.of(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                        .setProductDetails(pd)
                                        .build()
                        );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build();

                // Launch the billing flow
                mBillingClient.launchBillingFlow(activity, billingFlowParams);
            } else {
                Log.d("FAILED IAP", "PD IS NULL");
            }
        } catch (Exception e) {}
    }

    private String myGameId = "-1";

    public void setMyGameId(String id) {
        this.myGameId = id;
    }

    /**
     * Handles an owned purchase. An unacknowledged purchase is acknowledged and then passed,
     * product by product, to tryConsume. An acknowledged purchase goes to tryConsume when fbuy is
     * true, or produces a restore notice when fbuy is false.
     */
    public void tryProsesPurchase(final Purchase purchase, final boolean fbuy){
        final List<String> skus = purchase.getProducts();
        final String token = purchase.getPurchaseToken();
        final String developerPayload = purchase.getDeveloperPayload();
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
            // The callback calls tryConsume whether or not acknowledgement succeeded, so
            // consumption goes ahead for each product id.
            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    for(String s : skus) {
                        tryConsume(purchase, token, developerPayload, s, fbuy);
                    }
                }
            });
        
        } else {
            // This branch only shows a message and neither consumes nor sends onbought. The
            // exception is prereg_rew_1, which is consumed with fbuy false so that purchaseSuccess
            // skips onbought.
            if(!fbuy){
                ProductDetails pd = null;
                for(ProductDetails pds : mProductDetailsList) {
                    if (purchase.getProducts().get(0).compareTo(pds.getProductId()) == 0) {
                        pd = pds;
                        break;
                    }
                }
                // Returns without any notice when the product has no queried details.
                if(pd == null) return;
                if(purchase.getProducts().get(0).compareTo("prereg_rew_1") == 0){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("title", "Selamat datang!");
                        jsonObject.put("desc", "Terima kasih telah pre-register kamu mendapatkan"+"\n"+"1 kantung peridot dan 3 kartu tante eksis!");
                        jsonObject.put("ext", "prereg_rew_1");
                        JsbBridge.sendToScript("NotifBeliIAP", jsonObject.toString());
                        tryConsume(purchase, token, developerPayload, "prereg_rew_1", fbuy);
                    } catch (Exception e) {}
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("title", "Transaksi Dipulihkan!");
                    jsonObject.put("desc", "Kamu berhasil memulihkan transaksi:\n"+pd.getName());
                    JsbBridge.sendToScript("NotifBeliIAP", jsonObject.toString());
                } catch (Exception e) {}
                return;
            }

            for(String s : skus) {
                tryConsume(purchase, token, developerPayload, s, fbuy);
            }
        }
    }

    /**
     * Reports the sale to ByteBrew when offer details exist for sku, then delivers it. sku[0] goes
     * straight to purchaseSuccess without being consumed. Every other sku is consumed first and
     * delivered only on an OK consume; otherwise onFailedIAP is sent.
     */
    private void tryConsume(final Purchase purchase, final String token, final String developerPayload, final String sku, final boolean fbuy) {
        String originalJson = purchase.getOriginalJson();
        String signature = purchase.getSignature();

        ProductDetails.OneTimePurchaseOfferDetails opd = null;
        for(int i = 0; i < mProductDetailsList.size(); i ++) {
            if (mProductDetailsList.get(i).getProductId().compareTo(sku) == 0) {
                opd = mProductDetailsList.get(i).getOneTimePurchaseOfferDetails();
                break;
            }
        }

        if(opd != null){
            // Micros are millionths of the currency unit, so 15000000 micros becomes 15.0. The
            // float cast keeps the fraction, turning 14990000 into about 14.99.
            ByteBrew.TrackGoogleInAppPurchaseEvent("Google Play Store", opd.getPriceCurrencyCode(), ((float)opd.getPriceAmountMicros()) / 1000000.0f, sku, "default", originalJson, signature);
            ByteBrew.NewCustomEvent("IAP", "sku="+sku+";currency="+opd.getPriceCurrencyCode()+";value=" + ((float) opd.getPriceAmountMicros()) / 1000000.0f + ";");
        }
        // The first SKU is never consumed, so its purchase stays owned and finishRecekIAP keeps
        // showing it as "x1".
        if(sku.compareTo(this.sku[0]) == 0){
            IAPManager.getInstance().purchaseSuccess(purchase, fbuy, sku);
        } else {
            try {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                            .setPurchaseToken(token)
                            .build();
                ConsumeResponseListener listener = new ConsumeResponseListener() {
                    public void onConsumeResponse(BillingResult billingResult, String outToken) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            IAPManager.getInstance().purchaseSuccess(purchase, fbuy, sku);
                        } else {
                            IAPManager.getInstance().purchaseFailed();
                        }
                    }
                };
                // Consuming lets the product be bought again. The result arrives in the listener
                // above, not here.
                mBillingClient.consumeAsync(consumeParams, listener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends an empty payload, so script receives no reason for the failure.
     */
    public void purchaseFailed(){
        JsbBridge.sendToScript("onFailedIAP", "");
    }

    /**
     * Drops a consumed purchase from purchaseList so the republished catalog no longer shows it as
     * owned. Sends onbought with the sku only when fbuy is true, then republishes through
     * finishRecekIAP.
     */
    public void purchaseSuccess(Purchase purchase, boolean fbuy, String sku){
        // Parameter disini purchaseItem id
        if(sku.compareTo(this.sku[0]) != 0){
            purchaseList.remove(purchase);
        }
        if(fbuy) JsbBridge.sendToScript("onbought", sku);
        finishRecekIAP();
    }

    /**
     * Receives billing-flow results. OK delivers each PURCHASED purchase; USER_CANCELED and
     * unlisted codes send onFailedIAP; ITEM_ALREADY_OWNED falls back to the cached purchases.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        // An OK result with a null list fails this test and ends in the final else, which sends
        // onFailedIAP.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            for(Purchase k : list){
                if(k.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    tryProsesPurchase(k, true);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Callback ini untuk gagal beli/batal
            JsbBridge.sendToScript("onFailedIAP", "");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the result carries no list, the last queried purchases stand in for it. Every
            // PURCHASED purchase among them is then processed, not only the product the player
            // chose.
            if(list == null) list = purchaseList;
            if(list == null || list.size() == 0){
                // Error/gagal handle aja
                JsbBridge.sendToScript("onFailedIAP", "");
            } else {
                for(Purchase k : list){
                    if(k.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        tryProsesPurchase(k, true);
                    }
                }
            }
        } else {
            // Error/gagal handle aja
            JsbBridge.sendToScript("onFailedIAP", "");
        }
    }
}
