/*
 * Billing contract: set up with a BillingManager, then purchase, consume, query and price lookups.
 */
package com.fenvira.util;

import com.fenvira.util.billing.BillingManager;

public interface NPay {
    void Init(BillingManager billingManager);
    void purchase(String productid, String developerPayload);
    void consumePurchased(String productId);
    void queryInventory();
    void queryPurchased();
    String getProductLocalePrice(String productId);

}
