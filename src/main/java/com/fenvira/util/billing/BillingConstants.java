/*
 * Holds the SKU id constants and builds two SKU lists once, when the class loads. The in-app list
 * comes from the SKU of every MySku value, and the subscription list comes from the fixed
 * subscription array. getSkuList returns one of the two lists by billing type.
 */
package com.fenvira.util.billing;

import com.android.billingclient.api.BillingClient;
import com.fenvira.util.google.MySku;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BillingConstants {
    private BillingConstants() {}

    public static final String MULTIPLE_BUY = "android.test.purchased";
    public static final String ONE_TIME_BUY = "onetime";
    public static final String SUBSCRIPTION1 = "subscription";

    private static final String [] IN_APP_SKUS = new String[] {
            MULTIPLE_BUY, ONE_TIME_BUY
    };

    private static final String [] SUBSCRIPTIONS_SKUS = new String[] {
            SUBSCRIPTION1
    };
    private static final List<String> IN_APP_SKUSList = new ArrayList<String>();
    private static final List<String> SUBSCRIPTIONS_SKUSList = new ArrayList<String>();

    static {
        // The in-app list is filled from the SKUs known to MySku
        for (MySku itemSku : MySku.values()) {
            IN_APP_SKUSList.add(itemSku.getSku());
        }
        SUBSCRIPTIONS_SKUSList.addAll(Arrays.asList(SUBSCRIPTIONS_SKUS));
    }

    /**
     * Any type other than INAPP, null included, gets the subscription list. Both lists are the
     * shared static instances, so a caller that changes one changes it for every later caller.
     */
    public static final List<String> getSkuList(@BillingClient.SkuType final String billingType) {
        if(BillingClient.SkuType.INAPP.equals(billingType)) {
            return IN_APP_SKUSList;
        }
        return SUBSCRIPTIONS_SKUSList;
    }
}
