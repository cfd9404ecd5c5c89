/*
 * Exercises NGooglePay through the game screen, with BillingClient's static addSkuDetails and
 * addPurchase seeding what later store queries return. Results reach the game as Unity messages,
 * which unityMessages reads back. Each test starts the screen and loads the seeded details first.
 */
package com.fenvira.game;

import static com.fenvira.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.fenvira.util.google.MySku;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Play billing as the game screen sets it up, against the store stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String SKU = MySku.Hyperheroes001.getSku();
    /**
     * What the game gets for a purchase that did not go through: empty product, data and ext, with
     * code 201.
     */
    static final String UNPAID = "NPlatform.PurchaseHandle: productId=&data=&code=201&ext=";

    private NKpActivity activity;
    private final NGooglePay pay = NGooglePay.Instance();

    @Before
    public void setUp() throws Exception {
        BillingClient.addSkuDetails(new SkuDetails("{\"productId\":\"" + SKU + "\",\"price\":\"$0.99\"}"));
        activity = GameScreenTest.start();
        // Loads the seeded details so prices are known before each test.
        pay.queryInventory();
    }

    @After
    public void tearDown() {
        // Once set, the flag makes every later game screen query purchases on resume.
        ReflectionHelpers.setField(pay, "m_isIngame", false);
    }

    private List<Purchase> held() {
        // A fresh client shows what the store still holds as unconsumed in-app purchases.
        return BillingClient.newBuilder(activity).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    @Test
    public void pricesComeFromTheStoreDetails() {
        assertEquals("$0.99", activity.getProductLocalePrice(SKU));
        // An sku without details gives an empty string.
        assertEquals("", pay.getProductLocalePrice("unknown.sku"));
    }

    @Test
    public void anUnpaidPurchaseReachesTheGameAsFailed() {
        pay.purchase(SKU, "lv5");
        // The ext value is saved in the activity's preferences under the sku key.
        assertEquals("lv5", activity.getPreferences(Context.MODE_PRIVATE).getString(SKU, null));
        pay.purchase("unknown.sku", "x");
        // Known and unknown skus both end in the same failed message.
        assertEquals(List.of(UNPAID, UNPAID), unityMessages());
    }

    @Test
    public void aPurchaseThatDoesNotVerifyIsReportedFailedAndConsumed() throws Exception {
        BillingClient.addPurchase(BillingClient.SkuType.INAPP,
                new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok-1\"}", "c2lnbmF0dXJl"));
        // The signature does not verify against the app key, so the purchase is reported failed
        // and consumed, and the in-game flag is set.
        pay.queryPurchased();
        assertTrue(pay.IsIngame());
        assertEquals(List.of(UNPAID), unityMessages());
        assertEquals(List.of(), held());

        BillingClient.addPurchase(BillingClient.SkuType.INAPP,
                new Purchase("{\"productId\":\"" + SKU + "\",\"purchaseToken\":\"tok-2\"}", "c2lnbmF0dXJl"));
        // consumePurchased leaves this purchase held, as the size check shows.
        pay.consumePurchased(SKU);
        assertEquals(1, held().size());
        // Consumes tok-2 directly so the store holds nothing afterwards.
        BillingClient.newBuilder(activity).build().consumeAsync(
                ConsumeParams.newBuilder().setPurchaseToken("tok-2").build(), (result, token) -> { });
    }
}
