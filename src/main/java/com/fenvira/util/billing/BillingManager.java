package com.fenvira.util.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.fenvira.util.NLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles all the interactions with Play Store (via Billing library), maintains connection to
 * it through BillingClient and caches temporary states/data if needed
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /** A reference to BillingClient **/
    private BillingClient mBillingClient;

    /**
     * Listener to the updates that happen when purchases list was updated or consumption of the
     * item was finished
     */
    private final BillingUpdatesListener mBillingUpdatesListener;

    private final Activity mActivity;

    /** Purchases are cached inside this manager, keyed by SKU */
    private final Map<String, Purchase> mPurchases = new HashMap<>();

    /**
     * Static, so the cached details are shared by every manager instance and outlive any one of
     * them.
     */
    private static final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

    /** Tokens that are inside of a pending consumption process */
    private Set<String> mTokensToBeConsumed;

    /** Result code received from the {@link BillingClient#startConnection} request */
    private int mBillingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED;

    private static final String BASE_64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    /** Whether or not the service is being connected (or reconnected). */
    private boolean mIsServiceConnected;

    /** Response code returned if the service has not been connected. */
    public static final int BILLING_MANAGER_NOT_INITIALIZED  = -1;

    /**
     * Returns null when the details of this SKU were never cached, because the query has not
     * finished, failed, or did not return the SKU. initiatePurchaseFlow relies on that null.
     */
    public SkuDetails GetSkuDetails(String sku) {
        if (mSkuDetailsMap.containsKey(sku)) {
            return mSkuDetailsMap.get(sku);
        }
        return null;
    }

    /**
     * Listener interface for ServiceConnected event
     */
    public interface ServiceConnectedListener {

        /**
         * Notifies about finished service connection attempt
         * @param responseCode code representing the result of operation
         */
        void onServiceConnected(@BillingClient.BillingResponseCode int responseCode);
    }

    /**
     * Listener interface for purchases updated event
     */
    public interface BillingUpdatesListener {

        /** Called when a purchase flow ended without a newly verified purchase */
        void onPurchasesResult(BillingResult result);

        /**
         * Called after a purchase completed and its signature was verified, so it can be
         * verified on the server side
         * @param purchase the verified purchase
         */
        void onPurchasesServerVerify(Purchase purchase);

        void onUpdatePurchaseExtraData(String skuId, String extraData);

        /** Called when billing client setup finished successfully */
        void onBillingClientSetupFinished();

        /** Called when consumption is finished */
        void onConsumeFinished(String token, BillingResult result);
    }

    public BillingManager(Activity activity, final BillingUpdatesListener updatesListener) {
        NLog.d(TAG, "Creating Billing client.");
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Pending purchases are enabled here because the billing library refuses to build a client
        // without them.
        mBillingClient = BillingClient.newBuilder(mActivity).setListener(this).enablePendingPurchases().build();
        NLog.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        startServiceConnection(new Runnable() {
            // Runs only when setup returns OK. The listener is told setup finished before the SKU
            // query starts, so GetSkuDetails can still return null inside that callback.
            @Override
            public void run() {
                // Notifying the listener that billing client is ready
                mBillingUpdatesListener.onBillingClientSetupFinished();
                // IAB is fully set up. Now query the SKU details.
                NLog.d(TAG, "Setup successful. Querying inventory.");
                querySkuDetails();
            }
        });
    }

    /**
     * Handle a result from in-app billing library
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // Also called from within this class: initiatePurchaseFlow passes ITEM_UNAVAILABLE with a
        // null list, and onQueryPurchasesFinished passes the restored purchases.
        int responseCode = result.getResponseCode();
        NLog.d(TAG,"Result code : " + responseCode);
        // An OK code with a null or empty list falls through to the last branch and is reported
        // through onPurchasesResult.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                NLog.d(TAG, purchase.toString());
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            mBillingUpdatesListener.onPurchasesResult(result);
            NLog.d(TAG, "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            mBillingUpdatesListener.onPurchasesResult(result);
            NLog.w(TAG, "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Start a purchase flow
     */
    public void initiatePurchaseFlow(final String skuId, final String billingType, final String extraData) {
        initiatePurchaseFlow(skuId, null, billingType, extraData);
    }

    /**
     * Start a purchase or subscription replace flow
     */
    public void initiatePurchaseFlow(final String skuId, final ArrayList<String> oldSkus,
                                     final String billingType, final String extraData) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                NLog.d(TAG, "Launching in-app purchase flow. Replace old SKU? " +
                        (oldSkus != null));

                SkuDetails skuDetails = GetSkuDetails(skuId);
                // The details are looked up only in the cache. A missing SKU is reported as
                // ITEM_UNAVAILABLE through the same path as a store result, so the listener gets
                // onPurchasesResult and no store UI opens.
                if (skuDetails == null) {
                    BillingResult result = BillingResult.newBuilder()
                            .setResponseCode(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE)
                            .build();
                    onPurchasesUpdated(result, null);
                    Log.e(TAG, "Purchase error, not find skuId: " + skuId);
                } else {
                    // The extra data is stored before the flow launches so it can be read back
                    // when the verified purchase arrives. It is keyed by SKU, so a second flow for
                    // the same SKU overwrites it.
                    mBillingUpdatesListener.onUpdatePurchaseExtraData(skuId, extraData);
                    BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .setDeveloperId(extraData)
                            .build();
                    mBillingClient.launchBillingFlow(mActivity, purchaseParams);
                }
            }
        };

        executeServiceRequest(purchaseFlowRequest);
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * Clear the resources
     */
    public void destroy() {
        NLog.d(TAG, "Destroying the manager.");

        // The client is ended and cleared only if it is ready. Otherwise the reference stays, and
        // onQueryPurchasesFinished will not treat the manager as destroyed.
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * The listener receives the raw result, which can include a null list.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList, final SkuDetailsResponseListener listener) {
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(itemType);
                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                listener.onSkuDetailsResponse(result, skuDetailsList);
                            }
                        });
            }
        };

        executeServiceRequest(queryRequest);
    }

    /**
     * Query the details of the in-app SKUs once and cache them
     */
    public void querySkuDetails() {
        // Once any instance has filled the static cache, the query is never repeated. An empty
        // response leaves the cache empty, so the next call queries again.
        if (mSkuDetailsMap.size() > 0) return;

        querySkuDetailsAsync(BillingClient.SkuType.INAPP, BillingConstants.getSkuList(BillingClient.SkuType.INAPP),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // The cache is cleared before the null check, so a failed query leaves no
                        // stale details and GetSkuDetails returns null for every SKU.
                        mSkuDetailsMap.clear();
                        if (skuDetailsList == null) {
                            return;
                        }
                        // Process the result.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            NLog.d(TAG, "querySkuDetailsAsync skuDetails: " +
                                    skuDetails.toString());
                            mSkuDetailsMap.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                });
    }

    /**
     * Consume the cached purchase of the given SKU, if any
     */
    public void consume(String skuId) {
        // Only SKUs cached by handlePurchase can be consumed. An unknown SKU does nothing, and no
        // callback fires.
        if (mPurchases.containsKey(skuId)) {
            final Purchase purchase = mPurchases.get(skuId);
            consumeAsync(purchase.getPurchaseToken(), purchase.getDeveloperPayload());
        }
    }

    /**
     * A token already pending returns early without any callback. The set is created lazily on the
     * first call.
     */
    public void consumeAsync(final String purchaseToken, final String payload) {
        // If we've already scheduled to consume this token - no action is needed
        if (mTokensToBeConsumed == null) {
            mTokensToBeConsumed = new HashSet<>();
        } else if (mTokensToBeConsumed.contains(purchaseToken)) {
            NLog.i(TAG, "Token was already scheduled to be consumed - skipping...");
            return;
        }
        mTokensToBeConsumed.add(purchaseToken);

        // Generating Consume Response listener
        final ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // The token is released whatever the result, so a failed consumption can be
                // retried.
                mTokensToBeConsumed.remove(purchaseToken);

                mBillingUpdatesListener.onConsumeFinished(purchaseToken, result);

                // The cached purchase with this token is dropped even when consumption failed. The
                // loop breaks right after the removal because continuing to iterate a HashMap
                // after removing from it throws ConcurrentModificationException.
                for (Map.Entry<String, Purchase> entry : mPurchases.entrySet()) {
                    if (entry.getValue().getPurchaseToken().equals(purchaseToken)) {
                        mPurchases.remove(entry.getKey());
                        break;
                    }
                }
            }
        };

        // Creating a runnable from the request to use it inside our connection retry policy below
        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .setDeveloperPayload(payload)
                                .build();

                mBillingClient.consumeAsync(consumeParams, onConsumeListener);
            }
        };

        // If the reconnection does not return OK, the request never runs. The token then stays
        // marked as pending, so later calls for it return early.
        executeServiceRequest(consumeRequest);
    }

    /**
     * Returns the value Billing client response code or BILLING_MANAGER_NOT_INITIALIZED if the
     * client connection response was not received yet.
     */
    public int getBillingClientResponseCode() {
        return mBillingClientResponseCode;
    }

    /**
     * Handles the purchase
     * <p>Note: Notice that for each purchase, we check if signature is valid on the client.
     * It's recommended to move this check into your backend.
     * See {@link Security#verifyPurchase(String, String, String)}
     * </p>
     * @param purchase Purchase to be handled
     */
    private void handlePurchase(Purchase purchase) {
        // This OK result goes to onPurchasesResult for a bad signature and for a duplicate SKU.
        // The listener therefore sees an OK code with no verified purchase.
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK)
                .build();
        if (!verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
            NLog.e(TAG, "Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            // A purchase with a bad signature is consumed and not cached, so it is never reported
            // as verified.
            consumeAsync(purchase.getPurchaseToken(), purchase.getDeveloperPayload());
            mBillingUpdatesListener.onPurchasesResult(result);
            return;
        }

        // Purchase was completed and was validated on the client side
        // It's recommended to verify signature on your server as well
        // and enable purchase only if match is successful

        // If user trying to buy the same item which already purchased by Google Play
        if (mPurchases.containsKey(purchase.getSku())) {
            // Only the first purchase of a SKU reaches onPurchasesServerVerify until that SKU is
            // consumed or the cache is rebuilt.
            mBillingUpdatesListener.onPurchasesResult(result);
            return;
        }

        NLog.d(TAG, "Got a verified purchase: " + purchase.toString());

        // The purchase is cached before the listener is notified, so consume(skuId) called from
        // inside the callback finds it.
        mPurchases.put(purchase.getSku(), purchase);
        mBillingUpdatesListener.onPurchasesServerVerify(purchase);
    }

    /**
     * Handle a result from querying of purchases and report an updated list to the listener
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (mBillingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            // On a bad code the existing cache is left untouched.
            NLog.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        NLog.d(TAG, "Query inventory was successful.");

        // Update the purchases inventory with new list of purchases
        mPurchases.clear();
        // The cache is cleared first so restored purchases pass the duplicate check in
        // handlePurchase. With no purchases, the empty list leads to an onPurchasesResult call.
        onPurchasesUpdated(
                BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.OK)
                        .build(), result.getPurchasesList());
    }

    /**
     * Checks if subscriptions are supported for current client
     * <p>Note: This method does not automatically retry for RESULT_SERVICE_DISCONNECTED.
     * </p>
     */
    public boolean areSubscriptionsSupported() {
        // Calls the client directly rather than through executeServiceRequest, so the answer
        // reflects the connection as it is now.
        BillingResult billingResult = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            NLog.w(TAG, "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Query purchases across various use cases and deliver the result in a formalized way through
     * a listener
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                // Runs synchronously on the thread that executes the request. The elapsed times
                // below include both queries.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
                NLog.i(TAG, "Querying purchases elapsed time: " + (System.currentTimeMillis() - time)
                        + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported()) {
                    Purchase.PurchasesResult subscriptionResult
                            = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    NLog.i(TAG, "Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    NLog.i(TAG, "Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        purchasesResult.getPurchasesList().addAll(
                                subscriptionResult.getPurchasesList());
                    } else {
                        Log.e(TAG, "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    NLog.i(TAG, "Skipped subscription purchases query since they are not supported");
                } else {
                    NLog.w(TAG, "queryPurchases() got an error response code: " +
                            purchasesResult.getResponseCode());
                }
                // Only the INAPP result code decides whether the merged list is processed. A
                // subscription error just leaves those purchases out.
                onQueryPurchasesFinished(purchasesResult);
            }
        };

        executeServiceRequest(queryToExecute);
    }


    /**
     * There is no retry: on a non-OK code executeOnSuccess is dropped. The response code is stored
     * after executeOnSuccess runs, so code run from it still sees the previous value from
     * getBillingClientResponseCode.
     */
    public void startServiceConnection(final Runnable executeOnSuccess) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int responseCode = result.getResponseCode();
                NLog.d(TAG, "Setup finished. Response code: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    mIsServiceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                mBillingClientResponseCode = responseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // The next executeServiceRequest sees this flag and reconnects before running its
                // request.
                mIsServiceConnected = false;
            }
        });
    }

    /**
     * Each request made while disconnected starts its own connection attempt and runs only if that
     * attempt returns OK.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            // If billing service was disconnected, we try to reconnect 1 time.
            startServiceConnection(runnable);
        }
    }

    /**
     * Verifies that the purchase was signed correctly for this developer's public key.
     * <p>Note: It's strongly recommended to perform such check on your backend since hackers can
     * replace this method with "constant true" if they decompile/rebuild your app.
     * </p>
     */
    private boolean verifyValidSignature(String signedData, String signature) {
        // An IOException counts as a bad signature, so handlePurchase consumes the purchase.
        try {
            return Security.verifyPurchase(BASE_64_ENCODED_PUBLIC_KEY, signedData, signature);
        } catch (IOException e) {
            NLog.e(TAG, "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }
}
