/*
 * Runs the billing jobs end to end under Robolectric with AppSwitches.alternateMode on. Creating
 * the activity opens the BillingClient connection, a posted SYNC_EVENT queries the products the
 * settings list, and BillingBridge, SdkBridge and EventBus calls drive purchases and messages.
 * setUp resets the billing singletons through BillingTestState and keeps its Recorder as js, which
 * shows what EventTracker hands to JS. It also swaps in a PurchaseSyncManager subclass that logs
 * its callbacks into heard. Tests assert on BillingBridge's state, on the store's purchases and
 * connections, on js's reports and on the order of entries in heard.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.AppSwitches;
import com.appsflyer.PendingOrder;
import com.appsflyer.ProductPrice;
import com.appsflyer.ActiveItem;
import com.appsflyer.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.analytics.AnalyticsManager;
import app.config.ConfigManager;
import app.config.SettingsStore;
import app.core.AppState;
import app.core.BillingBridge;
import app.core.BillingTestState;
import connection.SyncEvent;
import events2.EventBus;
import events2.EventType;
import js.SdkBridge;
import model.PurchaseItem;
import model.ResultMessage;
import model.SettingsResponse;
import push.PushMessage;

/** The billing jobs of alternate mode, from the activity's creation through PurchaseSyncManager, against the unpaid store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the billing code alone, without the app's start
public class BillingJobsTest {

    /**
     * This is one owned purchase of gem. Tests add it to the store so that release has something
     * to consume and sync.
     */
    private static final String GEM_PURCHASE =
            "{\"productId\":\"gem\",\"orderId\":\"o1\",\"purchaseToken\":\"t1\",\"purchaseState\":1}";

    private BillingTestState.Recorder js;
    private Activity activity;
    /**
     * Holds the callback log in call order, for example "error 1" or "product sig". Tests clear it
     * after setup so that only the step under test shows.
     */
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // This must come first: it drops the singletons and state left by an earlier test before
        // this one builds new ones.
        js = BillingTestState.reset();
        ContextHolder.init(RuntimeEnvironment.getApplication());
        AppSwitches.alternateMode = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only gem has a price in the store. Any other id, such as ghost, finds no details.
        BillingClient.addSkuDetails(new SkuDetails("gem", "inapp", "$0.99", 990000L, "USD", "Gems"));
        // PurchaseSyncManager as the program makes it, telling the test what it hears
        BillingTestState.set(PurchaseSyncManager.class, "instance", new PurchaseSyncManager() {
            @Override
            public void onPurchased(String json) {
                heard.add("purchased");
                super.onPurchased(json);
            }

            @Override
            public void onProductInfo(String data, String signature) {
                heard.add("product " + signature);
                super.onProductInfo(data, signature);
            }

            @Override
            public void onError(int code) {
                // This override does not call super, so an error is only recorded and
                // PurchaseSyncManager's own error handling does not run.
                heard.add("error " + code);
            }

            @Override
            public void onEvent(EventType type, Object param) {
                // Only push messages are logged, but every event type still goes on to the real
                // handler.
                if (type == EventType.PUSH_MESSAGE)
                    heard.add("push " + ((PushMessage) param).payload);
                super.onEvent(type, param);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        BillingTestState.reset();
    }

    /** The activity is created, then the config sync asks for the in-app products the settings list. */
    private void startAndSync(String... inApp) {
        // The activity is created before the settings and the sync event, so the billing
        // connection already exists when the product query is asked for.
        AnalyticsManager.getInstance().onActivityCreated(activity, null);
        SettingsResponse.Result settings = new SettingsResponse.Result();
        settings.sync = new SettingsResponse.Sync();
        settings.sync.productSet = new SettingsResponse.ProductSet();
        settings.sync.productSet.inAppItems = new ArrayList<>();
        for (String id : inApp) {
            SettingsResponse.ProductEntry entry = new SettingsResponse.ProductEntry();
            entry.productId = id;
            settings.sync.productSet.inAppItems.add(entry);
        }
        SettingsStore.getInstance().setSettings(settings);
        // what SyncEvent.syncConfig posts before it asks the config server
        EventBus.getInstance().notifyListeners(EventType.SYNC_EVENT, SyncEvent.Kind.SYNC_CONFIG);
    }

    private static void configItems(PurchaseItem.PurchaseItemData... items) {
        ConfigManager.Config config = new ConfigManager.Config();
        // The items are copied into an ArrayList, so the config holds a list it can change rather
        // than the fixed-size view that Arrays.asList gives.
        config.purchaseItems = new ArrayList<>(Arrays.asList(items));
        ConfigManager.getInstance().setConfig(config);
    }

    private List<Purchase> storeOwns() {
        return BillingClient.newBuilder(activity).js().bO(null).jS();
    }

    @Test
    public void startBillingAndQueryProducts() {
        startAndSync("gem", "ghost");

        assertTrue(BillingBridge.isBillingInitSuccess());
        assertEquals(1, BillingClient.connections());
        assertSame(activity, AppState.currentActivity);
        assertSame(PurchaseSyncManager.getInstance(), AppState.callback);
        assertEquals("$0.99", BillingBridge.getPrice("gem"));
        assertEquals("USD", BillingBridge.getCurrency("gem"));
        // ghost has no store details, so both lookups give the empty string rather than null.
        assertEquals("", BillingBridge.getPrice("ghost"));
        assertEquals("", BillingBridge.getCurrency("ghost"));
        // onInitFinished: only the priced product reaches JS
        assertEquals(1, js.inApp.size());
        List<ProductPrice> reported = js.inApp.get(0);
        assertEquals(1, reported.size());
        assertEquals("gem", reported.get(0).id);
        // The report's fields carry the price text and currency code exactly as they were given to
        // SkuDetails.
        assertEquals("$0.99", reported.get(0).Ie);
        assertEquals("USD", reported.get(0).If);
    }

    @Test
    public void buyingGrantsNothingUnpaid() {
        // The effect of this call is not asserted, because heard is cleared after startAndSync.
        // The call only has to run without throwing before any products are queried.
        SdkBridge.launchBillingFlow("gem");      // not queried yet: no flow
        startAndSync("gem");
        heard.clear();

        SdkBridge.launchBillingFlow("ghost");    // a product the store does not know: no flow
        assertEquals(Collections.emptyList(), heard);

        SdkBridge.launchBillingFlow("gem");      // the store is asked; the user leaves without paying
        // The abandoned flow reaches PurchaseSyncManager only as onError(1), and gem stays not
        // purchased.
        assertEquals(Collections.singletonList("error 1"), heard);
        assertFalse(BillingBridge.isPurchased("gem"));
    }

    @Test
    public void handedPurchaseIsConsumedAndReachesPurchaseSync() throws Exception {
        startAndSync("gem");
        BillingClient.addPurchase(new Purchase(GEM_PURCHASE, "sig"));
        heard.clear();

        // release is the step under test, and every entry in heard after this comes from it.
        BillingBridge.release();

        // the owned purchase is consumed once (the second, equal result finds it gone) and
        // PurchaseSyncManager sends its pending packet (no session here: not sent)
        assertEquals(Arrays.asList("error 0", "product sig"), heard);
        assertTrue(storeOwns().isEmpty());
        // After consumption the store holds nothing, yet BillingBridge still counts gem as
        // purchased.
        assertTrue(BillingBridge.isPurchased("gem"));
    }

    @Test
    public void ownedPurchasesSyncReportsActiveAndPendingItems() throws Exception {
        configItems(BillingTestState.item("gem", "o1"), BillingTestState.item("vip", "o2"));
        // startAndSync runs after configItems, so the start sync already sees both configured
        // items.
        startAndSync("gem");
        // nothing owned yet: both are pending
        assertEquals(1, js.pending.size());
        assertEquals(2, js.pending.get(0).size());

        BillingClient.addPurchase(new Purchase(GEM_PURCHASE, "sig"));
        BillingBridge.release();

        // Index 1 is the second active report, the one that follows release.
        List<ActiveItem> active = js.active.get(1);
        assertEquals(1, active.size());
        assertEquals("gem", active.get(0).id);
        // item reads the clock on each call, so this fresh item's expiry can lie one second past
        // the configured one, and the 1000 ms delta covers that. For example, expireSeconds of
        // 3610 gives 3,610,000 ms.
        assertEquals(BillingTestState.item("gem", "o1").expireSeconds * 1000L, active.get(0).expireTime, 1000L);
        List<PendingOrder> pending = js.pending.get(1);
        assertEquals(1, pending.size());
        assertEquals("vip", pending.get(0).id);
        // vip is not owned, so it stays pending with its order id o2. gem left the pending list
        // once it was owned.
        assertEquals("o2", pending.get(0).orderId);
    }

    @Test
    public void sessionMessageReachesPurchaseSyncAsPush() {
        startAndSync("gem");
        heard.clear();

        ResultMessage message = new ResultMessage();
        message.payload = "{\"a\":1}";
        // The message is posted as the session would post one from the server. The subclass sees
        // it as PUSH_MESSAGE with the same payload text.
        EventBus.getInstance().notifyListeners(EventType.MESSAGE_RECEIVED, message);

        assertEquals(Collections.singletonList("push {\"a\":1}"), heard);
    }

    @Test
    public void destroyEndsTheConnection() {
        // There is no sync here, so creating the activity alone opens the one connection.
        AnalyticsManager.getInstance().onActivityCreated(activity, null);
        assertEquals(1, BillingClient.connections());

        AnalyticsManager.getInstance().onActivityDestroyed(activity);

        assertEquals(0, BillingClient.connections());
        // Destroying the activity closes the connection and also clears the init flag.
        assertFalse(BillingBridge.isBillingInitSuccess());
    }
}
