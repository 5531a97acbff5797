/*
 * Wraps the Play Billing client for one Activity: it connects when constructed, caches SkuDetails
 * from querySkuDetails, launches purchase flows from that cache, and receives their results in
 * onPurchasesUpdated. Each successful purchase goes through handlePurchase, which acknowledges
 * subscriptions or consumes other items. It then records the purchase in processedPurchases,
 * notifies the PurchaseListener and reports revenue. refreshPurchases and queryPurchaseHistory
 * replay stored purchases through the same path after clearing processedPurchases. Calls that need
 * the service go through executeWhenReady, which reconnects first when the connected flag is
 * false, and every access to skuDetailsMap is synchronized on the map itself.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.strings.StringDecoder;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AttributionTracker;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements PurchasesUpdatedListener so that the client it builds delivers purchase results
 * straight to onPurchasesUpdated; mActivity serves as the context for the client, the purchase
 * flow and Toasts.
 */
public class BillingClientWrapper implements PurchasesUpdatedListener {
    /**
     * Value of setupResultCode before any setup callback; it differs from 0, which
     * isSetupSuccessful treats as success.
     */
    public static final int UNSET_RESPONSE = -1;
    private static final String UNKNOWN_VALUE;
    private static String TAG = "";
    private final Activity mActivity;
    /**
     * Cache of SkuDetails keyed by getSku(), filled only by querySkuDetails; a later query for the
     * same SKU replaces the entry.
     */
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();
    /**
     * Purchases whose acknowledge or consume callback has run; findProcessedPurchase searches it,
     * and processPurchasesResult empties it before replaying stored purchases.
     */
    private final Set<Purchase> processedPurchases = new HashSet<>();
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Set true on setup code 0 and false in ct(); executeWhenReady reads it to decide whether to
     * reconnect before running a command.
     */
    private boolean connected;
    /**
     * Last setup response code, stored for every code, and UNSET_RESPONSE until the first
     * onBillingSetupFinished.
     */
    private int setupResultCode = UNSET_RESPONSE;
    private final PurchaseListener listener;
    /**
     * Tokens already handed to consumePurchase, created on first use; tokens are added and not
     * removed, so each token is consumed at most once per wrapper.
     */
    private Set<String> consumingTokens;

    static {
        TAG = StringDecoder.xorToString(new byte[]{}, "");
        UNKNOWN_VALUE = StringDecoder.xorToString(new byte[]{}, "");
    }

    /**
     * Starts connecting at once; listener.onBillingReady runs only if this first setup returns
     * code 0 and is not called for any other code.
     */
    public BillingClientWrapper(Activity context, PurchaseListener listener) {
        DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""),
                StringDecoder.xorToString(new byte[]{}, ""));
        mActivity = context;
        this.listener = listener;

        // setListener(this) routes every purchase result from this client to onPurchasesUpdated
        // below.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(mActivity).jr().setListener(this).js();

        DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""),
                StringDecoder.xorToString(new byte[]{}, ""));
        startConnection(new Runnable() {
            @Override
            public void run() {
                listener.onBillingReady();

                DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""),
                        StringDecoder.xorToString(new byte[]{}, ""));
            }
        });
    }

    /**
     * Only a last setup code of 0 counts, and launchPurchaseFlowWithIds refuses to launch
     * otherwise.
     */
    boolean isSetupSuccessful() {
        return setupResultCode == 0;
    }

    /**
     * Returns "" both when the SKU is not cached and when it maps to null, so callers cannot tell
     * these apart by the result.
     */
    public String getSkuPrice(String skuId) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(skuId)) {
                SkuDetails d = skuDetailsMap.get(skuId);
                return null != d ? d.getPrice() : "";
            }
        }
        return "";
    }

    /**
     * Same lookup as getSkuPrice, returning jV() of the cached details instead.
     */
    public String getSkuPriceText(String skuId) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(skuId)) {
                SkuDetails d = skuDetailsMap.get(skuId);
                return null != d ? d.jV() : "";
            }
        }
        return "";
    }

    /**
     * Returns null for an uncached SKU; reportPurchaseEvent relies on this and reports nothing in
     * that case.
     */
    public SkuDetails getSkuDetails(String skuId) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(skuId)) {
                return skuDetailsMap.get(skuId);
            }
        }
        return null;
    }

    /**
     * Returns 0 when the SKU is not cached or maps to null, so a 0 result does not distinguish an
     * unknown SKU.
     */
    public long getSkuPriceMicros(String skuId) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(skuId)) {
                SkuDetails d = skuDetailsMap.get(skuId);
                return null != d ? d.jT() : 0;
            }
        }
        return 0;
    }

    public String getSkuPriceCurrency(String skuId) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(skuId)) {
                SkuDetails d = skuDetailsMap.get(skuId);
                return null != d ? d.jU() : "";
            }
        }
        return "";
    }

    /**
     * Handles both real purchase-flow results and replays from processPurchasesResult, which pass
     * a built code 0. listener.onResponseCode is called first for every code. Code 0 with a list
     * sends each purchase to handlePurchase; code 1 logs and shows a short Toast; any other code,
     * or code 0 with a null list, is only logged.
     */
    @Override
    public void onPurchasesUpdated(com.android.billingclient.api.BillingResult billingResult, @Nullable List<Purchase> purchases) {
        final int responseCode = billingResult.getResponseCode();
        listener.onResponseCode(responseCode);
        if (responseCode == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                // process the purchase for what it is (inapp or subscription)
                handlePurchase(purchase);
            }
        } else if (responseCode == 1) {
            DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""));
            Toast.makeText(mActivity, StringDecoder.xorToString(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        } else {
            DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""
            ) + responseCode + billingResult.jD());
        }
    }

    /**
     * Passes empty oldSku and token, so the plain flow without replacement parameters is used.
     */
    public boolean launchPurchaseFlowForSkuId(String skuId) {
        return launchPurchaseFlowForSku(skuId, "", "");
    }

    /**
     * The SKU must already be cached by querySkuDetails, or this returns false without contacting
     * the service; the map lock is held while the flow is launched.
     */
    public boolean launchPurchaseFlowForSku(String skuId, String oldSku, String purchaseToken) {
        synchronized (skuDetailsMap) {
            if (!skuDetailsMap.containsKey(skuId))
                return false;
            return launchPurchaseFlowWithIds(skuDetailsMap.get(skuId), oldSku, purchaseToken);
        }
    }

    public boolean launchPurchaseFlowForDetails(SkuDetails info) {
        return launchPurchaseFlowWithIds(info, "", "");
    }

    /**
     * Returns false without launching unless setup code was 0, and otherwise true only when
     * launchBillingFlow returns code 0; the purchase itself arrives later in onPurchasesUpdated.
     */
    public boolean launchPurchaseFlowWithIds(SkuDetails info, String oldSku, String purchaseToken) {
        if (!isSetupSuccessful()) {
            return false;
        }
        Log.v(TAG, StringDecoder.xorToString(new byte[]{}, ""
        ) + oldSku + StringDecoder.xorToString(new byte[]{}, ""
        ) + purchaseToken);

        // start purchase flow
        com.android.billingclient.api.BillingFlowParams flowParams;
        // The variant with bQ(oldSku) and bR(purchaseToken) is chosen only when both are
        // non-empty; if either is empty, both are left out.
        if (!TextUtils.isEmpty(oldSku) && !TextUtils.isEmpty(purchaseToken)) {
            flowParams = com.android.billingclient.api.BillingFlowParams.jA().setSkuDetails(info).bQ(oldSku).bR(purchaseToken).jC();
        } else {
            flowParams = com.android.billingclient.api.BillingFlowParams.jA().setSkuDetails(info).jC();
        }

        final com.android.billingclient.api.BillingResult responseCode = billingClient.launchBillingFlow(mActivity, flowParams);
        if (responseCode.getResponseCode() == 0) {
            return true;
        } else {
            return false;
        }
    }

    public Context getContext() {
        return mActivity;
    }

    /**
     * The connection is ended and the client dropped only when isReady() is true; otherwise
     * billingClient stays set.
     */
    public void destroy() {
        DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""
        ));
        if (billingClient != null) {
            if (billingClient.isReady()) {
                billingClient.endConnection();
                billingClient = null;
            }
        }
    }

    /**
     * Runs once connected; on code 0 with a non-null list each result is cached under its SKU. The
     * caller's listener is then called with the raw result for every outcome, failures included.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final SkuDetailsResponseListener listener) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final SkuDetailsParams.Builder params = SkuDetailsParams.ke();
                params.setSkusList(skuList).bU(skuType);
                billingClient.querySkuDetailsAsync(params.kf(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(com.android.billingclient.api.BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() == 0
                                        && skuDetailsList != null) {
                                    synchronized (skuDetailsMap) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + skuDetails);
                                            skuDetailsMap.put(skuDetails.getSku(), skuDetails);
                                        }
                                    }
                                }

                                // Called after the cache update, so the callback can already read
                                // new prices through the getters.
                                listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                            }
                        });
            }
        });
    }

    public void consumePurchase(final String purchaseToken, final String payload) {
        // Skip tokens that are already being consumed.
        if (this.consumingTokens == null) {
            // On first use the set is only created, because an empty set cannot already hold the
            // token.
            this.consumingTokens = new HashSet<>();
        } else if (this.consumingTokens.contains(purchaseToken)) {
            DebugLog.v(TAG, StringDecoder.xorToString(new byte[]{}, ""));
            return;
        }
        this.consumingTokens.add(purchaseToken);

        // Forwards the token and response code to the listener for every result, whether or not
        // the consume succeeded.
        final ConsumeResponseListener onConsumePurchaseListener =
                new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult,
                                                                String purchaseToken) {
                        listener.onConsumeFinished(purchaseToken, billingResult.getResponseCode());
                    }
                };
        // When not connected, the consume runs only after a reconnect that returns code 0.
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                final ConsumeParams.Builder consumeParams = ConsumeParams.jG();
                consumeParams.bT(purchaseToken);
                billingClient.consumeAsync(consumeParams.jH(), onConsumePurchaseListener);
            }
        });
    }

    public int getSetupResultCode() {
        return setupResultCode;
    }

    /**
     * True only after the acknowledge or consume callback for that SKU has run; a purchase still
     * waiting on its callback reads false.
     */
    public boolean isSkuPurchased(String skuId) {
        return findProcessedPurchase(skuId, null, null) != null;
    }

    /**
     * Matches on the purchase token alone, with SKU and JSON as wildcards.
     */
    public boolean checkPurchaseToken(String purchaseToken) {
        return findProcessedPurchase(null, purchaseToken, null) != null;
    }

    /** True when the data and signature are those of a purchase handled here. */
    public boolean verifyPurchase(String signedData, String signature, String payload) {
        // Finds the handled purchase whose jP() equals signedData, then requires its signature to
        // equal the given one.
        Purchase purchase = findProcessedPurchase(null, null, signedData);
        return purchase != null && TextUtils.equals(purchase.getSignature(), signature);
    }

    /**
     * Null arguments act as wildcards, and all non-null ones must match via TextUtils.equals; the
     * first hit in HashSet order wins. For example ("a", null, null) returns any handled purchase
     * with SKU "a", and three nulls return any element, or null when the set is empty.
     */
    private Purchase findProcessedPurchase(String sku, String purchaseToken, String originalJson) {
        for (Purchase purchase : processedPurchases) {
            if ((sku == null || TextUtils.equals(sku, purchase.getSku()))
                    && (purchaseToken == null || TextUtils.equals(purchaseToken, purchase.getPurchaseToken()))
                    && (originalJson == null || TextUtils.equals(originalJson, purchase.jP()))) {
                return purchase;
            }
        }
        return null;
    }

    /**
     * Skips any purchase whose jL() is not 1. Subscriptions, as judged by isSubscriptionPurchase,
     * are acknowledged and everything else is consumed. Recording, listener notification and
     * revenue reporting happen only inside those completion callbacks, not during this call.
     */
    private void handlePurchase(final Purchase purchase) {
        tracking.PurchaseInfo params = new tracking.PurchaseInfo();
        params.tag = AppState.appTag;
        params.sku = purchase.getSku();

        DebugLog.d(TAG, String.format(StringDecoder.xorToString(new byte[]{}, ""
        ), purchase.jN(), purchase.jL(), purchase.jP()));

        if (purchase.jL() != 1) {
            return;
        }

        if (isSubscriptionPurchase(purchase)) {
            com.android.billingclient.api.AcknowledgePurchaseParams acknowledgePurchaseParams =
                    com.android.billingclient.api.AcknowledgePurchaseParams.jp()
                            .bM(purchase.getPurchaseToken())
                            .jq();
            billingClient.acknowledgePurchase(
                    acknowledgePurchaseParams,
                    new com.android.billingclient.api.AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(com.android.billingclient.api.BillingResult billingResult) {
                            // The acknowledge callback records and reports the purchase without
                            // checking the response code, unlike the consume branch below.
                            processedPurchases.add(purchase);
                            listener.onPurchaseCompleted(purchase);
                            DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + purchase.jP());

                            // Revenue for subscriptions is reported only when an order id is
                            // present.
                            if (purchase != null && !TextUtils.isEmpty(purchase.getOrderId()))
                                reportPurchaseEvent(purchase, StringDecoder.xorToString(new byte[]{}, ""
                                ));
                        }
                    });
        } else {
            // Consumed items are recorded and reported only when consumption returns code 0; on
            // any other code nothing is recorded and the listener is not called.
            com.android.billingclient.api.ConsumeParams consumeParams = ConsumeParams.jG()
                    .bT(purchase.getPurchaseToken())
                    .jH();
            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(com.android.billingclient.api.BillingResult billingResult, String purchaseToken) {
                    if (billingResult.getResponseCode() == 0) {
                        processedPurchases.add(purchase);
                        listener.onPurchaseCompleted(purchase);
                        DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + purchase.jP());
                        reportPurchaseEvent(purchase, StringDecoder.xorToString(new byte[]{}, ""));
                    }
                }
            });
        }
        DebugLog.d(TAG,
                StringDecoder.xorToString(new byte[]{}, "") + purchase + StringDecoder.xorToString(new byte[]{}, "") +
                        purchase.getSignature() + purchase.jO());
    }

    /**
     * Prefers the type stored in the cached SkuDetails and falls back to a prefix test on the SKU
     * string only when it is uncached, so the answer for one SKU can change once querySkuDetails
     * has cached it.
     */
    public boolean isSubscriptionPurchase(Purchase purchase) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(purchase.getSku())) {
                return TextUtils.equals(skuDetailsMap.get(purchase.getSku()).getType(), StringDecoder.xorToString(new byte[]{}, ""));
            }
        }
        return purchase.getSku().startsWith(StringDecoder.xorToString(new byte[]{}, ""));
    }

    /**
     * Same rule as isSubscriptionPurchase, keyed directly by the SKU string.
     */
    public boolean isSubscriptionSku(String sku) {
        synchronized (skuDetailsMap) {
            if (skuDetailsMap.containsKey(sku)) {
                return TextUtils.equals(skuDetailsMap.get(sku).getType(), StringDecoder.xorToString(new byte[]{}, ""));
            }
        }
        return sku.startsWith(StringDecoder.xorToString(new byte[]{}, ""));
    }

    /**
     * A null client or a non-zero result is only logged, leaving processedPurchases unchanged. On
     * success the set is emptied and the list is fed to onPurchasesUpdated with a built code 0.
     * Stored purchases then pass through handlePurchase, and the listener's onResponseCode sees 0.
     */
    private void processPurchasesResult(Purchase.PurchasesResult purchases) {
        if (billingClient == null || purchases.getResponseCode() != 0) {
            DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""
            ) + purchases.getResponseCode() + StringDecoder.xorToString(new byte[]{}, ""
            ));
        } else {
            DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""
            ));

            // Cleared so this pass rebuilds the set from its own callbacks; between the clear and
            // those callbacks, isSkuPurchased and checkPurchaseToken read false.
            processedPurchases.clear();

            com.android.billingclient.api.BillingResult.Builder responseResult = com.android.billingclient.api.BillingResult.jE();
            responseResult.setResponseCode(0);
            onPurchasesUpdated(responseResult.jF(), purchases.jS());
        }
    }

    /**
     * Asks the client through bN and treats only code 0 as supported; it calls billingClient
     * directly rather than through executeWhenReady.
     */
    public boolean isSubscriptionSupported() {
        com.android.billingclient.api.BillingResult billingResult = billingClient.bN(StringDecoder.xorToString(new byte[]{}, ""));

        if (billingResult.getResponseCode() != 0) {
            DebugLog.d(TAG, StringDecoder.xorToString(new byte[]{}, ""
            ) + billingResult.getResponseCode());
        }

        return billingResult.getResponseCode() == 0;
    }

    /**
     * Once connected, queries stored purchases with bO, and a second time only when subscriptions
     * are supported. The second list is merged into the first when its code is 0. The merged
     * result keeps the first query's code, so if the first query fails, processPurchasesResult
     * discards both lists.
     */
    public void refreshPurchases() {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-milliseconds figures logged after each query.
                long startQueryTime = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient.bO(StringDecoder.xorToString(new byte[]{}, ""));
                DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""
                ) + (System.currentTimeMillis() - startQueryTime) + StringDecoder.xorToString(new byte[]{}, ""
                ));
                if (isSubscriptionSupported()) {
                    Purchase.PurchasesResult subscriptionResult = billingClient.bO(StringDecoder.xorToString(new byte[]{}, ""));
                    DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + (System.currentTimeMillis() - startQueryTime) + StringDecoder.xorToString(new byte[]{}, ""
                    ));

                    DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + subscriptionResult.getResponseCode() + StringDecoder.xorToString(new byte[]{}, "") +
                            subscriptionResult.jS().size());
                    if (subscriptionResult.getResponseCode() == 0) {
                        purchasesResult.jS().addAll(subscriptionResult.jS());
                    } else {
                        DebugLog.e(StringDecoder.xorToString(new byte[]{}, ""
                        ), StringDecoder.xorToString(new byte[]{}, ""
                        ));
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    DebugLog.v(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""
                    ));
                } else {
                    DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""
                    ), StringDecoder.xorToString(new byte[]{}, ""
                    ) + purchasesResult.getResponseCode());
                }

                // Now we can handle the results of both
                processPurchasesResult(purchasesResult);
            }
        });
    }

    /**
     * A skuType equal to the constant tested below is queried only when subscriptions are
     * supported; any other type is always queried. Each history record is rebuilt as a Purchase
     * from jP() and its signature, then replayed through processPurchasesResult, which clears
     * processedPurchases first. Non-zero codes are only logged, and exceptions in the callback are
     * printed and swallowed.
     */
    public void queryPurchaseHistory(final String skuType) {
        executeWhenReady(new Runnable() {
            @Override
            public void run() {
                if (!skuType.equals(StringDecoder.xorToString(new byte[]{}, ""))
                        || isSubscriptionSupported()) {
                    billingClient.queryPurchaseHistoryAsync(skuType,
                            new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(com.android.billingclient.api.BillingResult billingResult,
                                                                      List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
                                    try {
                                        if (billingResult.getResponseCode() == 0) {
                                            List<Purchase> purchases = new ArrayList<Purchase>();
                                            for (PurchaseHistoryRecord ph : purchaseHistoryRecordList) {
                                                purchases.add(new Purchase(ph.jP(), ph.getSignature()));
                                            }
                                            Purchase.PurchasesResult purchasesResult = new Purchase.PurchasesResult(billingResult, purchases);
                                            DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, ""
                                            ) + billingResult + StringDecoder.xorToString(new byte[]{}, "") + purchasesResult.jS());
                                            processPurchasesResult(purchasesResult);
                                        } else {
                                            Log.d(StringDecoder.xorToString(new byte[]{}, ""
                                            ),
                                                    String.format(StringDecoder.xorToString(new byte[]{}, ""
                                            ), billingResult.getResponseCode(), billingResult.jD()));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            });
                }
            }
        });
    }

    /**
     * onReady runs only on setup code 0, after connected is set, and a null onReady is allowed;
     * setupResultCode is stored for every code, after onReady has run.
     */
    public void startConnection(final Runnable onReady) {
        billingClient.startConnection(
                new com.android.billingclient.api.BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(com.android.billingclient.api.BillingResult billingResult) {
                        final int responseCode = billingResult.getResponseCode();
                        DebugLog.d(StringDecoder.xorToString(new byte[]{}, ""), StringDecoder.xorToString(new byte[]{}, "") + responseCode);
                        if (responseCode == 0) {
                            connected = true;
                            if (null != onReady)
                                onReady.run();
                        }
                        setupResultCode = responseCode;
                    }

                    @Override
                    public void ct() {
                        // Try to restart the connection on the next request to
                        // Google Play by calling the startConnection() method.
                        connected = false;
                    }
                });
    }

    /**
     * Runs the command at once when connected; otherwise it starts a new connection and runs the
     * command only if that setup returns code 0, so after a failed setup the command is dropped
     * without notice.
     */
    private void executeWhenReady(Runnable command) {
        if (connected) {
            command.run();
        } else {
            startConnection(command);
        }
    }

    /**
     * Needs the purchase's SkuDetails in the cache, or nothing is reported. The event name starts
     * as a default and is replaced when eventType equals a given constant. The two reports below
     * sit in separate try blocks, so a failure in the first does not stop the second.
     */
    private void reportPurchaseEvent(Purchase purchase, String eventType) {
        if (purchase == null)
            return;
        SkuDetails details = getSkuDetails(purchase.getSku());
        if (details == null)
            return;

        String afEventName = StringDecoder.xorToString(new byte[]{}, ""
        );

        if (TextUtils.equals(eventType, StringDecoder.xorToString(new byte[]{}, ""
        ))) {
            afEventName = StringDecoder.xorToString(new byte[]{}, ""
            );
        }

        // Divides jT() by one million, so 4990000 becomes 4.99.
        double microPrice = details.jT() / 1e6;
        String currency = details.jU();
        String orderId = purchase.getOrderId();
        try {
            AttributionTracker.trackRevenue(
                    afEventName,
                    microPrice,
                    currency,
                    orderId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Looks up a static method taking Context, String, String by reflection and invokes it
        // with the application context of AppState.currentActivity, the event name and a string
        // joining getPrice(), currency and jT(). Every failure, including a missing class, is
        // printed and ignored.
        try {
            Class.forName(StringDecoder.xorToString(new byte[]{}, ""))
                    .getMethod(StringDecoder.xorToString(new byte[]{}, ""),
                            new Class[]{android.content.Context.class, String.class, String.class})
                    .invoke(null, AppState.currentActivity.getApplicationContext(), afEventName, (details.getPrice() + StringDecoder.xorToString(new byte[]{}, "") + currency
                            + StringDecoder.xorToString(new byte[]{}, "") + details.jT()));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public interface ErrorCallback {
        void onError(int response_code);
    }

    /**
     * Receives the wrapper's events: onBillingReady after the constructor's setup succeeds,
     * onResponseCode for every purchase update, onPurchaseCompleted once a purchase is
     * acknowledged or consumed, and onConsumeFinished only for consumePurchase results.
     */
    public interface PurchaseListener {

        void onBillingReady();

        void onPurchaseCompleted(Purchase purchase);

        void onConsumeFinished(String token, int result);

        void onResponseCode(int responseCode);
    }
}
