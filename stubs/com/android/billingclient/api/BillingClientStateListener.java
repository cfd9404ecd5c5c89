/*
 * Stand-in for BillingClientStateListener of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
