/* Stand-in for Play Billing 2.x's ConsumeParams (see BillingClient). */
package com.android.billingclient.api;

public class ConsumeParams {
    String purchaseToken;

    public static Builder jG() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        /** [setPurchaseToken] */
        public Builder bT(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /** [build] */
        public ConsumeParams jH() {
            return params;
        }
    }
}
