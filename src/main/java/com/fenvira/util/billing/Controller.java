/*
 * Turns BillingManager callbacks into query-style strings sent to the Unity object "NPlatform"
 * through its "PurchaseHandle" method. When a purchase flow starts, its extra data is stored per
 * SKU, both in memory and in the activity's private preferences. A later verified purchase for
 * that SKU is reported with that extra data attached. Consumption and setup callbacks only log or
 * do nothing.
 */
package com.fenvira.util.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.fenvira.game.NKpActivity;
import com.fenvira.util.NLog;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the billing updates from {@link BillingManager} and reports purchase results to Unity.
 * Extra data of a purchase is kept in memory and in the activity preferences.
 */
public class Controller {
    private static final String TAG = "Controller";
    /**
     * These values go into the code field of every message; a success uses 1 and any other outcome
     * uses 201.
     */
    private final int PaySuccess = 1;
    private final int PayFail = 201;
    private static final int MULTIPLE_BUY_MAX = 5;

    private final UpdateListener mUpdateListener;
    private NKpActivity mActivity;
    int multiple_buy_qty;
    boolean one_time_buy;
    boolean subscription;
    /**
     * Keyed by SKU; starting a new flow for the same SKU replaces the earlier extra data.
     */
    private final Map<String, String> mExtraDatas = new HashMap<>();


    /**
     * Forwards the billing results to Unity.
     */
    public class UpdateListener implements BillingManager.BillingUpdatesListener {

        private UpdateListener() {}

        @Override
        public void onConsumeFinished(String token, BillingResult result) {
            NLog.d(TAG, "Consumption finished. Purchase token: " + token + ", result: " + result.getResponseCode());
            NLog.d(TAG, "End consumption flow.");
        }

        @Override
        public void onBillingClientSetupFinished() {
        }

        @Override
        public void onPurchasesResult(BillingResult result) {
            // Any result without a verified purchase is reported to Unity as a failure
            purchaseHandle(String.format("productId=%s&data=%s&code=%d&ext=%s", "", "", PayFail, ""));
        }

        @Override
        public void onPurchasesServerVerify(Purchase purchase) {
            String skuId = purchase.getSku();
            // The purchase token, not an order id, is what is sent in the data field.
            String orderId = purchase.getPurchaseToken();
            String extraData = getPurchaseExtraData(skuId);
            // For example, SKU onetime with token abc and extra data x gives
            // "productId=onetime&data=abc&code=1&ext=x".
            purchaseHandle(String.format("productId=%s&data=%s&code=%d&ext=%s", skuId, orderId, PaySuccess, extraData));
        }

        @Override
        public void onUpdatePurchaseExtraData(String skuId, String extraData) {
            NLog.d(TAG, "onUpdatePurchaseExtraData skuId: " + skuId + "， extraData: " + extraData);
            mExtraDatas.put(skuId, extraData);
            // The preferences copy lets getPurchaseExtraData still find the value when the
            // in-memory map has no entry for the SKU.
            saveData(skuId, extraData);
        }

        private void purchaseHandle(String message) {
            NLog.d(TAG, "PurchaseHandle info: " + message);
            UnityPlayer.UnitySendMessage("NPlatform", "PurchaseHandle", message);
        }

        /**
         * The in-memory map is checked first; the preferences are read only when the map has no
         * key for the SKU.
         */
        private String getPurchaseExtraData(String skuId) {
            if (mExtraDatas.containsKey(skuId)) {
                return mExtraDatas.get(skuId);
            } else {
                return loadData(skuId);
            }
        }
    }

    public Controller(NKpActivity activity) {
        this.mUpdateListener = new UpdateListener();
        mActivity = activity;
    }

    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    public int getMultiple_buy_qty() {
        return multiple_buy_qty;
    }

    public boolean getOne_time_buy() {
        return one_time_buy;
    }

    public boolean getSubscription() {
        return subscription;
    }


    public void useMultipleBuy() {
        // No lower bound is checked here, so calls beyond the current count take the value below
        // zero.
        multiple_buy_qty--;
        NLog.d(TAG, "Tank is now: " + multiple_buy_qty);
    }

    private void saveData(String skuId, String extraData) {
        SharedPreferences.Editor spe = mActivity.getPreferences(Context.MODE_PRIVATE).edit();
        spe.putString(skuId, extraData);
        // apply() writes to disk asynchronously, and the in-memory preferences reflect the new
        // value at once.
        spe.apply();
        Log.d(TAG, "Saved data: skuId = " + skuId + ", extraData = " + extraData);
    }

    private String loadData(String skuId) {
        SharedPreferences sp = mActivity.getPreferences(Context.MODE_PRIVATE);
        // A SKU with nothing saved gets the given default back.
        String extraData = sp.getString(skuId, "");
        Log.d(TAG, "Loaded data: skuId = " + skuId + ", extraData = " + extraData);
        return extraData;
    }
}
