/*
 * Stand-in for ConsumeResponseListener of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
