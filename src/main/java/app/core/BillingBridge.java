/*
 * Static facade over the BillingManager singleton. init records the activity and listener in
 * AppState, starts billing for that activity and starts the connection monitor. The other methods
 * pass product ids and activity lifecycle calls straight through to the manager.
 */
package app.core;

import android.app.Activity;

import events2.EventBus;
import events2.EventType;
import network.ConnectionMonitor;

/** Static entry to the Play billing manager for the game's purchase code. */
public class BillingBridge {

    private static String userId;

    public static void init(Activity activity, BillingListener listener) {
        // The activity and listener are stored in AppState ahead of starting the billing manager
        // and the connection monitor.
        AppState.currentActivity = activity;
        AppState.callback = listener;
        BillingManager.getInstance().init(activity);
        ConnectionMonitor.getInstance().start();
    }

    /** Asks for the owned purchases again and tells the listeners. */
    public static void release() {
        BillingManager.getInstance().refreshPurchases();
        // The notification carries no data and is sent right after the refresh is asked for.
        EventBus.getInstance().notifyListeners(EventType.OWNED_PURCHASES, null);
    }

    public static String getPrice(String productId) {
        return BillingManager.getInstance().getSkuPrice(productId);
    }

    public static String getCurrency(String productId) {
        return BillingManager.getInstance().getSkuCurrency(productId);
    }

    public static void setUserId(String id) {
        userId = id;
    }

    /**
     * Both arrays go to the manager in one call, in-app ids first, subscriptions second.
     */
    public static void queryProducts(String[] inApp, String[] subs) {
        BillingManager.getInstance().queryPurchases(inApp, subs);
    }

    public static boolean isPurchased(String productId) {
        return BillingManager.getInstance().isSkuPurchased(productId);
    }

    public static boolean isBillingInitSuccess() {
        return BillingManager.getInstance().isBillingInitSuccess();
    }

    public static void launchBillingFlow(String productId) {
        BillingManager.getInstance().launchBillingFlow(productId);
    }

    public static void onResume(Activity activity) {
        BillingManager.getInstance().onResume(activity);
    }

    public static void onDestroy(Activity activity) {
        BillingManager.getInstance().destroy(activity);
    }
}
