/*
 * Stand-in for BillingResult of Google Play billing, a billing service that is not rebuilt here.
 */
package com.android.billingclient.api;

public final class BillingResult {
    private int mResponseCode;

    public int getResponseCode() {
        return mResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private int mResponseCode;

        public Builder setResponseCode(int responseCode) {
            mResponseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            BillingResult result = new BillingResult();
            result.mResponseCode = mResponseCode;
            return result;
        }
    }
}
