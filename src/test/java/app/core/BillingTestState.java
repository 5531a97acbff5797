/*
 * Lets billing tests start from fresh process state. reset tears down the app.core BillingManager
 * in place, clears the static instance fields of the other billing singletons, drops config and
 * settings, and turns alternate mode off. It then installs a new Recorder as EventTracker's
 * delegate. The Recorder keeps each list EventTracker hands to JS, in arrival order, so tests can
 * read the nth report. item builds purchase items with a near expiry, and set and get reach
 * private fields through StaticFields.
 */
package app.core;

import com.android.billingclient.api.BillingClient;
import com.appsflyer.AppSwitches;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.config.ConfigManager;
import app.config.SettingsStore;
import device.StaticFields;
import js.EventTracker;
import js.LoggingCallback;
import model.PurchaseItem;

/** Puts the billing singletons back as a new process has them (statics outlive a test) and records what reaches JS. */
public class BillingTestState {

    /** What EventTracker handed on to the JS side. */
    public static class Recorder extends LoggingCallback {
        public final List<List<ProductPrice>> inApp = new ArrayList<>();
        public final List<List<PendingOrder>> pending = new ArrayList<>();
        public final List<List<ActiveItem>> active = new ArrayList<>();
        public final List<String> purchases = new ArrayList<>();

        @Override
        public boolean onInAppPrices(List<ProductPrice> data) {
            // Each override stores the whole list as one entry and returns the result of add,
            // which is true for an ArrayList.
            return inApp.add(data);
        }

        @Override
        public boolean onPendingOrders(List<PendingOrder> data) {
            return pending.add(data);
        }

        @Override
        public boolean onActiveItems(List<ActiveItem> data) {
            return active.add(data);
        }

        @Override
        public boolean onPurchase(String payment) {
            return purchases.add(payment);
        }
    }

    /** Resets the state and returns a fresh recorder set as EventTracker's delegate. */
    public static Recorder reset() throws Exception {
        // app.core's BillingManager is kept and reset in place: its ready flags are forced true
        // and both SKU sets are emptied, all reached by field name. billing.BillingManager further
        // down is a separate class, and its instance is simply dropped.
        BillingManager manager = BillingManager.getInstance();
        manager.destroy(null);
        set(manager, "inAppReady", true);
        set(manager, "subsReady", true);
        ((Set<?>) get(manager, "inAppSkus")).clear();
        ((Set<?>) get(manager, "subSkus")).clear();
        AppState.callback = null;
        AppState.currentActivity = null;
        BillingClient.reset();
        set(events2.EventBus.class, "instance", null);
        set(app.billing.PurchaseSyncManager.class, "instance", null);
        set(billing.BillingManager.class, "instance", null);
        set(api.RequestManager.class, "instance", null);
        ConfigManager.getInstance().setConfig(null);
        SettingsStore.getInstance().setSettings(null);
        AppSwitches.alternateMode = false;
        Recorder recorder = new Recorder();
        // The returned recorder is the same object as the delegate, so callers read reports from
        // it directly.
        EventTracker.getInstance().setDelegate(recorder);
        return recorder;
    }

    /** A purchase item the server knows, expiring in an hour. */
    public static PurchaseItem.PurchaseItemData item(String id, String orderId) {
        PurchaseItem.PurchaseItemData item = new PurchaseItem.PurchaseItemData();
        item.id = id;
        item.orderId = orderId;
        // The value is in seconds, not milliseconds. With the clock at 10,500 ms this gives 10 +
        // 3600 = 3610. Each call reads the clock anew.
        item.expireSeconds = System.currentTimeMillis() / 1000 + 3600;
        return item;
    }

    /**
     * target may be an object or, for static fields, a Class, and reset passes both kinds.
     */
    public static void set(Object target, String name, Object value) {
        StaticFields.set(target, name, value);
    }

    public static Object get(Object target, String name) {
        return StaticFields.get(target, name);
    }
}
