/* Stand-in for Play Billing 2.x's BillingResult (see BillingClient). */
package com.android.billingclient.api;

public class BillingResult {
    private int responseCode;

    public int getResponseCode() {
        return responseCode;
    }

    /** [getDebugMessage] */
    public String jD() {
        // Always empty here, since this builder takes no message; Play Billing returns the message
        // its result was built with.
        return "";
    }

    public String getDebugMessage() {
        return jD();
    }

    /** [newBuilder] */
    public static Builder jE() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "BillingResult{" + responseCode + "}";
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        /** [build] */
        public BillingResult jF() {
            return result;
        }
    }
}
