/* Stand-in for Play Billing 2.x's BillingFlowParams, its own builder here (see BillingClient). */
package com.android.billingclient.api;

public class BillingFlowParams {
    SkuDetails skuDetails;
    String oldSku;
    String oldPurchaseToken;

    /** [newBuilder] */
    public static BillingFlowParams jA() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setSkuDetails(SkuDetails details) {
        skuDetails = details;
        return this;
    }

    /** [setOldSku] */
    public BillingFlowParams bQ(String oldSku) {
        this.oldSku = oldSku;
        return this;
    }

    /** [setOldSkuPurchaseToken] */
    public BillingFlowParams bR(String purchaseToken) {
        oldPurchaseToken = purchaseToken;
        return this;
    }

    /** [build] */
    public BillingFlowParams jC() {
        return this;
    }
}
