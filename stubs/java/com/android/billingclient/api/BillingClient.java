package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Play Billing client together with the store's billing service, which is not
 * here. Products come from the catalog file billing-catalog.tsv (id, name, price in micros,
 * currency). The store answers unpaid: nothing is owned at first and a billing flow is only
 * opened; the player pays it or ends it with {@link #payOpenFlow()} or {@link #endOpenFlow(int)}.
 * Owned purchases are kept for the running application; the store signs nothing. Listeners are
 * called on the main thread, and not at all once the client's application has gone.
 */
public class BillingClient {
    /**
     * Only in-app products exist here; Play Billing also defines SUBS for subscriptions.
     */
    public interface ProductType {
        String INAPP = "inapp";
    }

    /**
     * A subset of Play Billing's response codes, with the same values.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Owned purchases of the running application, as their JSON by purchase token. */
    private static final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private static Context app;
    private static BillingClient flowClient;
    private static ProductDetails flowProduct;

    private final Context application;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds without checks here, whereas Play Billing's build throws when no listener is set
         * or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(context.getApplicationContext(), listener);
        }
    }

    private BillingClient(Context application, PurchasesUpdatedListener listener) {
        if (application != app) {
            app = application;
            owned.clear();
            flowClient = null;
        }
        this.application = application;
        this.listener = listener;
    }

    private void answer(Runnable answer) {
        mainHandler.post(() -> {
            if (application == app) {
                answer.run();
            }
        });
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always succeeds here, with no service to reach, whereas the real client can fail
        // or later disconnect.
        answer(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         ProductDetailsResponseListener detailsListener) {
        Map<String, ProductDetails> catalog = catalog();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (ProductType.INAPP.equals(product.getProductType()) && catalog.containsKey(product.getProductId())) {
                found.add(catalog.get(product.getProductId()));
            }
        }
        answer(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        answer(() -> {
            // The catalog holds in-app products only.
            List<Purchase> purchases = new ArrayList<>();
            if (ProductType.INAPP.equals(params.getProductType())) {
                for (JSONObject json : owned.values()) {
                    purchases.add(toPurchase(json));
                }
            }
            purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
        });
    }

    /** Opens the flow for the first product; a product already owned is refused. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.getProductDetailsParamsList().get(0).getProductDetails();
        for (JSONObject json : owned.values()) {
            if (json.optString("productId").equals(product.getProductId())) {
                BillingResult alreadyOwned = new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
                answer(() -> listener.onPurchasesUpdated(alreadyOwned, null));
                return alreadyOwned;
            }
        }
        // No purchase screen starts here, unlike Play Billing. The flow stays open until
        // payOpenFlow or endOpenFlow closes it.
        flowClient = this;
        flowProduct = product;
        return new BillingResult(BillingResponseCode.OK);
    }

    /** The player pays the open flow: a new, unacknowledged purchase is owned. False if none is open. */
    public static boolean payOpenFlow() {
        BillingClient client = flowClient;
        if (client == null) {
            return false;
        }
        flowClient = null;
        String token = UUID.randomUUID().toString();
        try {
            owned.put(token, new JSONObject()
                    .put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", app.getPackageName())
                    .put("productId", flowProduct.getProductId())
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("purchaseToken", token)
                    .put("acknowledged", false));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Purchase purchase = toPurchase(owned.get(token));
        client.answer(() -> client.listener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.OK), List.of(purchase)));
        return true;
    }

    /** The open flow ends unpaid with that response code. False if none is open. */
    public static boolean endOpenFlow(int responseCode) {
        BillingClient client = flowClient;
        if (client == null) {
            return false;
        }
        flowClient = null;
        client.answer(() -> client.listener.onPurchasesUpdated(new BillingResult(responseCode), null));
        return true;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    AcknowledgePurchaseResponseListener ackListener) {
        answer(() -> {
            JSONObject json = owned.get(params.getPurchaseToken());
            try {
                if (json != null) {
                    json.put("acknowledged", true);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            ackListener.onAcknowledgePurchaseResponse(new BillingResult(
                    json != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        answer(() -> {
            boolean wasOwned = owned.remove(params.getPurchaseToken()) != null;
            consumeListener.onConsumeResponse(new BillingResult(
                    wasOwned ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
        });
    }

    private static Purchase toPurchase(JSONObject json) {
        try {
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, ProductDetails> catalog() {
        Map<String, ProductDetails> catalog = new HashMap<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("/billing-catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                String[] field = line.split("\t");
                if (field.length == 4 && !line.startsWith("#")) {
                    catalog.put(field[0], new ProductDetails(field[0], field[1], Long.parseLong(field[2]), field[3]));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return catalog;
    }
}
