/* Stand-in for Play Billing 2.x's AcknowledgePurchaseResponseListener (see BillingClient). */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
