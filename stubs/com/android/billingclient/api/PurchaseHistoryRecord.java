/* Stand-in for Play Billing 2.x's PurchaseHistoryRecord (see BillingClient). */
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    /**
     * Unlike Play Billing's, it never parses the JSON, so it cannot throw.
     */
    public PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /** [getOriginalJson] */
    public String jP() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
