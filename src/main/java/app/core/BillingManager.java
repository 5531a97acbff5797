/*
 * Singleton that connects the billing wrapper to the process-wide listener in AppState. init
 * creates the wrapper with this object as its purchase listener and must run before the price,
 * token and verification methods, which dereference it without a null check. queryPurchases marks
 * each requested product type not ready and fetches its details; once every requested type has
 * answered successfully, the listener's onInitFinished fires. Completed purchases are sorted by
 * the SKU sets gathered in queryPurchases and forwarded to the listener, which must already be set
 * in AppState.
 */
package app.core;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.collection.ArraySet;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import device.AnalyticsLogger;
import app.strings.StringDecoder;

class BillingManager implements BillingClientWrapper.PurchaseListener {
    /**
     * Both flags start true, so a type that is never queried doesn't block readiness.
     * queryPurchases clears the flag for each type it asks about, and only a successful details
     * response sets it back.
     */
    private boolean inAppReady = true;
    private boolean subsReady = true;

    private BillingClientWrapper billingClient;
    private Set<String> inAppSkus = new ArraySet<>();
    private Set<String> subSkus = new ArraySet<>();
    private static String TAG = "";

    static {
        // The tag is assigned once, in a static initializer, when the class loads.
        TAG = StringDecoder.decode(new byte[]{}, "");
    }

    private BillingManager() {
    }

    /**
     * False until init has run, the wrapper's setup has succeeded and every queried type has
     * answered successfully.
     */
    public boolean isBillingInitSuccess() {
        return billingClient != null && billingClient.isSetupSuccessful()
                && inAppReady && subsReady;
    }

    public String getSkuPrice(String sku) {
        return billingClient.getSkuPrice(sku);
    }

    /**
     * Returns the wrapper's price text, not a separate description.
     */
    public String getSkuDescription(String sku) {
        return billingClient.getSkuPriceText(sku);
    }

    public long getSkuPriceAmount(String sku) {
        return billingClient.getSkuPriceMicros(sku);
    }

    public String getSkuCurrency(String sku) {
        return billingClient.getSkuPriceCurrency(sku);
    }

    public static BillingManager getInstance() {
        return BillingManager.SingletonHolder.INSTANCE;
    }

    public boolean checkPurchaseToken(String purchaseToken) {
        return billingClient.checkPurchaseToken(purchaseToken);
    }

    public boolean verifyPurchase(String signedData, String signature, String payload) {
        return billingClient.verifyPurchase(signedData, signature, payload);
    }

    /**
     * Calls accumulate: SKUs are added to the sets and never removed, so repeated calls widen
     * which purchases get forwarded. A null array leaves its type untouched.
     */
    public void queryPurchases(String[] iap, String[] subs) {
        if (iap != null) {
            inAppSkus.addAll(Arrays.asList(iap));
            inAppReady = false;
            queryPurchaseType(StringDecoder.decode(new byte[]{}, ""), iap);
        }

        if (subs != null) {
            subSkus.addAll(Arrays.asList(subs));
            subsReady = false;
            queryPurchaseType(StringDecoder.decode(new byte[]{}, ""), subs);
        }
    }

    private void queryPurchaseType(final String type, String[] skus) {
        // The query runs only when a wrapper exists and its setup code is above -1; otherwise no
        // query starts and the flag cleared by the caller stays false.
        if (null != billingClient && billingClient.getSetupResultCode() > -1) {
            ArrayList<String> skuList = new ArrayList<>(Arrays.asList(skus));

            billingClient.querySkuDetails(type, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult resultCode, List<SkuDetails> list) {
                    // A non-zero code is only logged, and the type stays not ready, so this
                    // response can't trigger onInitFinished.
                    if (resultCode.getResponseCode() != 0) {
                        DebugLog.d(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + type + StringDecoder.decode(new byte[]{}, "") + resultCode.getResponseCode() + StringDecoder.decode(new byte[]{}, "") + resultCode.getDebugMessage());
                    } else {
                        // Any type other than the decoded in-app value counts as subscriptions.
                        if (TextUtils.equals(type, StringDecoder.decode(new byte[]{}, ""))) {
                            inAppReady = true;
                        } else {
                            subsReady = true;
                        }
                    }

                    // Every successful response checks both flags, so the listener fires from
                    // whichever response completes the pair; with both types queried, it fires
                    // after the second success.
                    if (inAppReady && subsReady) {
                        AppState.callback.onInitFinished();
                    }
                }
            });
        }
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, StringDecoder.decode(new byte[]{}, "") + token + StringDecoder.decode(new byte[]{}, "") + result);
    }

    @Override
    public void onPurchaseCompleted(Purchase purchase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + purchase.getSku());
        DebugLog.d(TAG, StringDecoder.decode(new byte[]{}, "") + purchase.toString());
        // A purchase with an empty SKU is logged and dropped before any sorting.
        if (TextUtils.isEmpty(purchase.getSku())) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Subscription SKUs are checked first; a purchase that matches neither set is ignored.
        if (billingClient.isSubscriptionPurchase(purchase) && subSkus.contains(purchase.getSku())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

            String purchaseData = "";
            try {
                JSONObject jsonObj = new JSONObject(purchase.getOriginalJson());
                // Adds the current activity's package name under a decoded key. If that fails, for
                // instance with no current activity, purchaseData stays empty and the listener
                // still receives it.
                jsonObj.put(StringDecoder.decode(new byte[]{}, ""), AppState.currentActivity.getPackageName());
                purchaseData = jsonObj.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppState.callback.onPurchased(purchaseData);
        } else if (inAppSkus.contains(purchase.getSku())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            AnalyticsLogger.sendCountEvent(StringDecoder.decode(new byte[]{}, ""), 1, true);

            // In-app purchases pass the raw purchase JSON and its signature unchanged.
            AppState.callback.onProductInfo(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    @Override
    public void onResponseCode(int errorCode) {
        // Billing error codes go straight to the listener, which must be set.
        AppState.callback.onError(errorCode);
    }

    public void refreshPurchases() {
        // Unlike queryPurchaseType, this needs a setup code of exactly 0.
        if (billingClient != null && billingClient.getSetupResultCode() == 0) {
            billingClient.refreshPurchases();
        }
    }

    public void init(Activity activity) {
        billingClient = new BillingClientWrapper(activity, this);
    }

    public void launchBillingFlow(String productId) {
        if (billingClient != null) {
            billingClient.launchPurchaseFlowForSkuId(productId);
        }
    }

    public void onResume(Activity activity) {
    }

    /**
     * Clearing the field makes later launches no-ops and makes isSkuPurchased and
     * isBillingInitSuccess return false.
     */
    public void destroy(Activity activity) {
        if (billingClient != null) {
            billingClient.destroy();
            billingClient = null;
        }
    }

    public boolean isSkuPurchased(String productId) {
        if (billingClient != null) {
            return billingClient.isSkuPurchased(productId);
        }

        return false;
    }

    @Override
    public void onBillingReady() {
    }

    private static final class SingletonHolder {
        /**
         * The holder class defers construction until getInstance first touches it, and class
         * initialization creates the instance only once.
         */
        static final BillingManager INSTANCE = new BillingManager();
    }
}
