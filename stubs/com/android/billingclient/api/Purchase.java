/*
 * Stand-in for Play Billing 2.x's Purchase (see BillingClient). It reads its values from its
 * JSON: productId, orderId, purchaseToken, purchaseTime and purchaseState (1 = purchased).
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;
    boolean acknowledged;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.json = new JSONObject(originalJson);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public String getSignature() {
        return signature;
    }

    /** [getPurchaseState] */
    public int jL() {
        // Returns the raw JSON value, 0 when absent; Play Billing maps it, reporting purchased
        // unless the JSON marks it pending.
        return json.optInt("purchaseState");
    }

    /** The purchase time (the app only logs it). */
    public long jN() {
        return json.optLong("purchaseTime");
    }

    /** Whether the store acknowledged it (the app only logs it). */
    public boolean jO() {
        // Comes from a flag set by BillingClient.acknowledgePurchase and starts false, whereas
        // Play Billing reads the JSON's acknowledged field.
        return acknowledged;
    }

    /** [getOriginalJson] */
    public String jP() {
        return originalJson;
    }

    public String getOriginalJson() {
        return jP();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Purchase && originalJson.equals(((Purchase) o).originalJson);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchases) {
            this.billingResult = billingResult;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        /** [getPurchasesList] */
        public List<Purchase> jS() {
            return purchases;
        }
    }
}
