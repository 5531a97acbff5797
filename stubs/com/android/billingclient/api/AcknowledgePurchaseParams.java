/* Stand-in for Play Billing 2.x's AcknowledgePurchaseParams, its own builder here (see BillingClient). */
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    String purchaseToken;

    /** [newBuilder] */
    public static AcknowledgePurchaseParams jp() {
        return new AcknowledgePurchaseParams();
    }

    /** [setPurchaseToken] */
    public AcknowledgePurchaseParams bM(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    /** [build] */
    public AcknowledgePurchaseParams jq() {
        return this;
    }
}
