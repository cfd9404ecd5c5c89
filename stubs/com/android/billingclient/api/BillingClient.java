/*
 * Stand-in for BillingClient of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers unpaid: it connects at once and holds no products and no purchases until a test's own
 * call adds them; every purchase flow ends as cancelled by the user.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_UNAVAILABLE = 4;
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Map<String, SkuDetails> sSkuDetails = new LinkedHashMap<String, SkuDetails>();
    private static final Map<String, List<Purchase>> sPurchases = new HashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener mListener;
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** For tests: a product that the store offers. */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        sSkuDetails.put(skuDetails.getSku(), skuDetails);
    }

    /** For tests: a purchase that the store holds for the user. */
    public static synchronized void addPurchase(@SkuType String skuType, Purchase purchase) {
        purchasesOf(skuType).add(purchase);
    }

    private static List<Purchase> purchasesOf(String skuType) {
        List<Purchase> purchases = sPurchases.get(skuType);
        if (purchases == null) {
            purchases = new ArrayList<Purchase>();
            sPurchases.put(skuType, purchases);
        }
        return purchases;
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * The callback comes at once on the caller's thread with OK, whereas the real client binds to
     * the store service and answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        mReady = true;
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Every feature reads as supported here, whereas the real client answers for each feature.
     */
    public BillingResult isFeatureSupported(@FeatureType String feature) {
        return result(BillingResponseCode.OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (String sku : params.getSkusList()) {
                if (sSkuDetails.containsKey(sku)) {
                    details.add(sSkuDetails.get(sku));
                }
            }
        }
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * No purchase screen opens: the update listener hears USER_CANCELED before this returns,
     * unlike the real client, which shows the store's flow.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(@SkuType String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.OK),
                    new ArrayList<Purchase>(purchasesOf(skuType)));
        }
    }

    /**
     * Drops the token from every type's list and reports OK even if nothing matched, whereas the
     * real client asks the store.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            for (List<Purchase> purchases : sPurchases.values()) {
                for (int i = purchases.size() - 1; i >= 0; i--) {
                    if (purchases.get(i).getPurchaseToken().equals(params.getPurchaseToken())) {
                        purchases.remove(i);
                    }
                }
            }
        }
        listener.onConsumeResponse(result(BillingResponseCode.OK), params.getPurchaseToken());
    }

    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }
}
