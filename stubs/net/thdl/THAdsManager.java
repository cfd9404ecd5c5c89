/*
 * Stand-in for the ads SDK, which is an ad service and not rebuilt here: it only logs the calls.
 */
package net.thdl;

import android.app.Activity;
import android.util.Log;

public class THAdsManager {
    static final String TAG = "THAdsManager";

    public static void a(Activity activity) {
        Log.d(TAG, "ads set up for " + activity.getClass().getSimpleName());
    }

    public static void b(String placement) {
        Log.d(TAG, "ads placement " + placement);
    }
}
