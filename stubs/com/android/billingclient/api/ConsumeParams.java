/*
 * Stand-in for ConsumeParams of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

public final class ConsumeParams {
    private String mPurchaseToken;

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * The payload is dropped here, whereas the real builder keeps it in the params.
         */
        public Builder setDeveloperPayload(String developerPayload) {
            return this;
        }

        public ConsumeParams build() {
            ConsumeParams params = new ConsumeParams();
            params.mPurchaseToken = mPurchaseToken;
            return params;
        }
    }
}
