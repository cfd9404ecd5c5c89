/*
 * Keeps one lazily made instance that wraps Firebase Analytics. Init must run before Event, since
 * Event logs through the analytics object that Init sets. Event copies each string parameter into
 * a Bundle and logs it under the event name.
 */
package com.fenvira.game;

import android.app.Activity;
import android.os.Bundle;

import com.fenvira.util.NLog;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class NFirebase {
    static NFirebase m_instance;
    static String TAG = "NFirebase";

    private FirebaseAnalytics mFirebaseAnalytics;

    public static NFirebase Instance() {
        if (m_instance == null) {
            m_instance = new NFirebase();
        }
        return m_instance;
    }

    void Init(Activity activity) {
        NLog.d(TAG, "Init");
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    // Every parameter goes to the event as a string.
    void Event(String event, HashMap<String, String> params) {
        Bundle bundle = new Bundle();
        // params must not be null; an empty map logs the event with an empty bundle.
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        mFirebaseAnalytics.logEvent(event, bundle);
    }
}
