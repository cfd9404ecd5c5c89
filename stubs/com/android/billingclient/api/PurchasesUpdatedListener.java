/*
 * Stand-in for PurchasesUpdatedListener of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
