/*
 * Stand-in for SkuDetailsResponseListener of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
