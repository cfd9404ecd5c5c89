/*
 * Tests three billing rules. Security.verifyPurchase accepts data only with an RSA SHA1 signature
 * made by the private half of the given key. A purchase that Controller has verified reaches the
 * game as one message holding its token and the extra data saved earlier. BillingConstants lists
 * every MySku for in-app and only SUBSCRIPTION1 for subscriptions.
 */
package com.fenvira.util.billing;

import static com.fenvira.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.fenvira.game.NKpActivity;
import com.fenvira.util.google.MySku;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;

/** The purchase check, the message for a verified purchase, and the SKU lists. */
@RunWith(RobolectricTestRunner.class)
public class BillingRulesTest {

    @Test
    public void verifiesOnlyTheSignatureOfThatKey() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String data = "{\"productId\":\"onetime\",\"purchaseToken\":\"tok\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        // Key and signature go in as Base64, the form that verifyPurchase accepts here.
        String signature = Base64.encodeToString(signer.sign(), Base64.DEFAULT);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // Changing one character of the token breaks the signature.
        assertFalse(Security.verifyPurchase(key, data.replace("tok", "tol"), signature));
        // An empty signature gives false, not an exception.
        assertFalse(Security.verifyPurchase(key, data, ""));
        // A key string that is not a valid encoded key throws IOException instead of returning
        // false.
        assertThrows(IOException.class, () -> Security.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", data, signature));
    }

    @Test
    public void aVerifiedPurchaseReachesTheGameWithItsTokenAndExtra() throws Exception {
        NKpActivity activity = Robolectric.buildActivity(NKpActivity.class).setup().get();
        Purchase purchase = new Purchase("{\"productId\":\"onetime\",\"purchaseToken\":\"tok-9\"}", "sig");
        // Stores lv5 as the extra data of onetime, and this controller is then dropped.
        new Controller(activity).getUpdateListener().onUpdatePurchaseExtraData("onetime", "lv5");
        // A new controller finds the extra data in the preferences.
        new Controller(activity).getUpdateListener().onPurchasesServerVerify(purchase);
        // The message joins productId, the token as data, code=1 and the saved extra as ext.
        assertEquals(List.of("NPlatform.PurchaseHandle: productId=onetime&data=tok-9&code=1&ext=lv5"), unityMessages());
    }

    @Test
    public void skuListsByType() {
        List<String> inApp = BillingConstants.getSkuList(BillingClient.SkuType.INAPP);
        // There is one in-app entry for each MySku value.
        assertEquals(MySku.values().length, inApp.size());
        assertTrue(inApp.contains(MySku.Hyperheroes0202.getSku()));
        assertEquals(List.of(BillingConstants.SUBSCRIPTION1), BillingConstants.getSkuList(BillingClient.SkuType.SUBS));
    }
}
