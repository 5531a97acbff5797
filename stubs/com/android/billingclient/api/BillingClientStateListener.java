/* Stand-in for Play Billing 2.x's BillingClientStateListener (see BillingClient). */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    /** [onBillingServiceDisconnected] */
    void ct();
}
