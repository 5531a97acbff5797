/*
 * Stand-in for Google Play Billing Library 2.x (BillingClient), under the obfuscated member
 * names the app calls. It answers as Play does for a user who pays nothing: setup succeeds,
 * it knows no products and owns no purchases, and a purchase flow ends with the user leaving
 * it (USER_CANCELED), so nothing is granted. Only a test's own call gives it products with
 * their details (addSkuDetails) or an owned purchase (addPurchase). Calls answer at once, on
 * the caller's thread. The sku type a query names is not checked.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingClient {

    static final int OK = 0;
    static final int USER_CANCELED = 1;
    static final int ITEM_NOT_OWNED = 8;

    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Set<BillingClient> connected = new HashSet<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Makes a product and its details known to the store. */
    public static synchronized void addSkuDetails(SkuDetails details) {
        products.put(details.getSku(), details);
    }

    /** Hands the store a purchase the user owns. */
    public static synchronized void addPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** How many clients hold an open connection. */
    public static synchronized int connections() {
        return connected.size();
    }

    /** Forgets every product, purchase and connection. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        connected.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        synchronized (BillingClient.class) {
            connected.add(this);
        }
        stateListener.onBillingSetupFinished(result(OK));
    }

    public boolean isReady() {
        synchronized (BillingClient.class) {
            return connected.contains(this);
        }
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            connected.remove(this);
        }
    }

    /** [isFeatureSupported] */
    public BillingResult bN(String feature) {
        // Every feature is reported as supported here, whereas Play answers per feature.
        return result(OK);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (products.containsKey(sku))
                    found.add(products.get(sku));
            }
        }
        l.onSkuDetailsResponse(result(OK), found);
    }

    /** The flow opens and the user leaves it without paying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        listener.onPurchasesUpdated(result(USER_CANCELED), null);
        return result(OK);
    }

    /** [queryPurchases] */
    public Purchase.PurchasesResult bO(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(OK), new ArrayList<>(owned));
        }
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener l) {
        List<PurchaseHistoryRecord> records = new ArrayList<>();
        // History here holds only what is still owned, so a consumed purchase drops out; Play's
        // history keeps it.
        for (Purchase p : bO(skuType).jS())
            records.add(new PurchaseHistoryRecord(p.jP(), p.getSignature()));
        l.onPurchaseHistoryResponse(result(OK), records);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        Purchase p = ownedWithToken(params.purchaseToken);
        synchronized (BillingClient.class) {
            owned.remove(p);
        }
        l.onConsumeResponse(result(p == null ? ITEM_NOT_OWNED : OK), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener l) {
        Purchase p = ownedWithToken(params.purchaseToken);
        if (p != null)
            p.acknowledged = true;
        l.onAcknowledgePurchaseResponse(result(p == null ? ITEM_NOT_OWNED : OK));
    }

    private static synchronized Purchase ownedWithToken(String token) {
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(token))
                return p;
        }
        return null;
    }

    private static BillingResult result(int code) {
        return BillingResult.jE().setResponseCode(code).jF();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        /** [enablePendingPurchases] */
        public Builder jr() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** [build] */
        public BillingClient js() {
            // Nothing is checked here, whereas Play Billing 2.x's build throws unless pending
            // purchases were enabled and a listener was set.
            return new BillingClient(listener);
        }
    }
}
