/*
 * Stand-in for GoogleApiClient of Google Play services. Play Games sign-in is a service that is
 * not rebuilt here: connect() connects at once and tells the connection callbacks.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    static final String TAG = "GoogleApiClient";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final ConnectionCallbacks mCallbacks;
    private boolean mConnected;

    private GoogleApiClient(Builder builder) {
        mCallbacks = builder.mCallbacks;
    }

    public void connect() {
        Log.i(TAG, "connect");
        mConnected = true;
        if (mCallbacks != null) {
            mCallbacks.onConnected(null);
        }
    }

    public void disconnect() {
        Log.i(TAG, "disconnect");
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    // The stand-in connects at once, so it is never midway.
    public boolean isConnecting() {
        return false;
    }

    public static final class Builder {
        private ConnectionCallbacks mCallbacks;

        public Builder(Context context) {
        }

        /**
         * Only the last callbacks set are kept, whereas the real builder adds each one to its
         * list.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        /**
         * The listener is dropped, so no failure is ever reported, whereas the real client calls
         * it when connecting fails.
         */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
