// Stand-in for Google Play Billing's BillingClient (Play Billing is a Google service, not served
// here). It answers unpaid: it knows the small product catalogue in
// stubs/com/android/billingclient/catalogue.json (system property "billing.catalogue" points
// elsewhere) and answers product queries from it, owns no purchases, and every purchase flow ends
// in a failed purchase update. Only a test's own call (addPurchase, setPurchaseFlowResponse) adds
// an owned purchase or picks the failure code. Listeners are called on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String PRODUCT_DETAILS = "productDetails";
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * Here the params are ignored and build() works without this call, unlike Play Billing,
         * whose build() throws when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is required");
            }
            return new BillingClient(listener);
        }
    }

    private static final List<Purchase> owned = new CopyOnWriteArrayList<>();
    private static int purchaseFlowResponse = BillingResponseCode.BILLING_UNAVAILABLE;
    private static List<ProductDetails> catalogue;

    /** Test only: the user owns this purchase from now on (until it is consumed). */
    public static void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** Test only: the failure code the next purchase flows end with (e.g. USER_CANCELED). */
    public static void setPurchaseFlowResponse(int responseCode) {
        purchaseFlowResponse = responseCode;
    }

    /** Test only: back to no purchases and flows that end in BILLING_UNAVAILABLE. */
    public static void reset() {
        owned.clear();
        purchaseFlowResponse = BillingResponseCode.BILLING_UNAVAILABLE;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    /**
     * Setup always reports OK at once and onBillingServiceDisconnected is never called, whereas
     * Play Billing can fail to connect or lose its service later.
     */
    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        main.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase screen opens and activity and params are ignored: the call returns the same
     * failure it posts to the listener, whereas Play Billing returns OK once its flow launches and
     * reports the outcome later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = purchaseFlowResponse;
        final BillingResult result = result(code, code == BillingResponseCode.USER_CANCELED
                ? "the user cancelled" : "stand-in billing: no payment can be made here");
        main.post(() -> purchasesUpdatedListener.onPurchasesUpdated(result, null));
        return result;
    }

    /**
     * Unlike Play Billing, this and the other queries answer without checking isReady(), so they
     * also work before startConnection and after endConnection.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = find(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        main.post(() -> listener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), new QueryProductDetailsResult(found)));
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        Purchase consumed = null;
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                consumed = purchase;
            }
        }
        final BillingResult result = consumed != null && owned.remove(consumed)
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.ITEM_NOT_OWNED, "the item is not owned");
        main.post(() -> listener.onConsumeResponse(result, params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final List<Purchase> list = new ArrayList<>();
        for (Purchase purchase : owned) {
            ProductDetails details = find(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) {
                list.add(purchase);
            }
        }
        main.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), list));
    }

    public BillingResult isFeatureSupported(String feature) {
        return FeatureType.PRODUCT_DETAILS.equals(feature)
                ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, feature);
    }

    /** The store country is the device's. */
    public void getBillingConfigAsync(GetBillingConfigParams params, final BillingConfigResponseListener listener) {
        final String country = Locale.getDefault().getCountry();
        main.post(() -> {
            if (country.isEmpty()) {
                listener.onBillingConfigResponse(result(BillingResponseCode.ERROR, "no store country"), null);
            } else {
                listener.onBillingConfigResponse(result(BillingResponseCode.OK, ""), new BillingConfig(country));
            }
        });
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static synchronized ProductDetails find(String productId) {
        if (catalogue == null) {
            catalogue = new ArrayList<>();
            String path = System.getProperty("billing.catalogue", "stubs/com/android/billingclient/catalogue.json");
            try {
                JSONArray products = new JSONArray(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
                for (int i = 0; i < products.length(); i++) {
                    catalogue.add(new ProductDetails(products.getJSONObject(i)));
                }
            } catch (Exception e) {
                throw new IllegalStateException("billing catalogue " + path + " unreadable", e);
            }
        }
        for (ProductDetails details : catalogue) {
            if (details.getProductId().equals(productId)) {
                return details;
            }
        }
        return null;
    }
}
