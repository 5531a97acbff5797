/*
 * Covers billing.BillingManager as normal mode uses it, in three ways. A posted CONNECTED event
 * starts the in-app product query, and the priced product reaches the Recorder. Under
 * GameApplication, BillingBridge.release with one owned and one not-owned configured item sends
 * both lists to the engine once SdkBridge.init runs. Against a local GameServer, a session that
 * connected before any activity still gets one product-state request from the first MainActivity
 * and none from a second. tearDown resets the billing and JS test state after every test, and each
 * test also resets at its start.
 */
package billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.appsflyer.JsonHelper;
import com.appsflyer.PendingOrder;
import com.appsflyer.ActiveItem;
import com.appsflyer.ContextHolder;
import com.android.game.GameApplication;
import com.android.game.MainActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.config.ConfigManager;
import app.core.BillingBridge;
import codec.PacketCodec;
import connection.SessionClient;
import gameserver.GameServer;
import js.JsTestState;
import js.SdkBridge;
import model.PurchaseItem;
import session2.AppSession;

import app.config.SettingsStore;
import app.core.BillingTestState;
import events2.EventBus;
import events2.EventType;
import model.SettingsResponse;

/** billing.BillingManager, bound as normal mode binds it: a ready game-server session starts its product query; owned purchases sync. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the billing code alone, without the app's start
public class SessionReadyBillingTest {

    @After
    public void tearDown() throws Exception {
        BillingTestState.reset();
        JsTestState.reset();
    }

    @Test
    public void sessionReadyQueriesTheProductsAndReportsThem() throws Exception {
        BillingTestState.Recorder js = BillingTestState.reset();
        ContextHolder.init(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingClient.addSkuDetails(new SkuDetails("gem", "inapp", "$0.99", 990000L, "USD", "Gems"));
        SettingsResponse.ProductEntry gem = new SettingsResponse.ProductEntry();
        gem.productId = "gem";
        SettingsResponse.Result settings = new SettingsResponse.Result();
        settings.content = new SettingsResponse.Content();
        settings.content.productGroups = new SettingsResponse.ProductGroups();
        // The products here come from content.productGroups, unlike BillingJobsTest, which fills
        // sync.productSet.
        settings.content.productGroups.inApp = Collections.singletonList(gem);
        SettingsStore.getInstance().setSettings(settings);
        BillingManager.getInstance().bindActivity(activity);

        // what session2.AppSession posts once connected
        EventBus.getInstance().notifyListeners(EventType.CONNECTED, null);

        assertEquals(1, js.inApp.size());
        assertEquals("gem", js.inApp.get(0).get(0).id);
        assertEquals("$0.99", js.inApp.get(0).get(0).Ie);
        // the product states are asked of the server; with no session nothing comes back
        assertTrue(js.purchases.isEmpty());
    }

    @Test
    @Config(application = GameApplication.class)
    public void releaseAtTheAppsStartSyncsOwnedAndNotOwnedItemsToTheEngine() throws Exception {
        BillingTestState.reset();
        JsTestState.reset();
        PurchaseItem.PurchaseItemData gem = BillingTestState.item("gem", "o1");
        ConfigManager.Config config = new ConfigManager.Config();
        // gem is kept in a variable so that its exact expireSeconds can rebuild the expected JSON
        // below.
        config.items = Arrays.asList(gem, BillingTestState.item("vip", "o2"));
        ConfigManager.getInstance().setConfig(config);
        // The store owns gem with order o1. vip has no purchase, so it is expected in the pending
        // list.
        BillingClient.addPurchase(new Purchase("{\"productId\":\"gem\",\"orderId\":\"o1\",\"purchaseState\":1}", "sig"));
        Robolectric.buildActivity(MainActivity.class).setup();

        BillingBridge.release();
        SdkBridge.init("{}"); // the engine is ready and gets what was held for it
        // Advancing the main looper's clock by one second lets work posted with a delay run before
        // the scripts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ActiveItem owned = new ActiveItem();
        owned.id = "gem";
        owned.expireTime = gem.expireSeconds * 1000L;
        PendingOrder notOwned = new PendingOrder();
        notOwned.id = "vip";
        notOwned.orderId = "o2";
        // Each expected list is turned into JSON with the same JsonHelper and must appear verbatim
        // inside some script, so the field values have to match exactly.
        for (Object list : Arrays.asList(List.of(owned), List.of(notOwned))) {
            assertTrue(Cocos2dxJavascriptJavaBridge.scripts.stream().anyMatch(script -> script.contains(JsonHelper.getInstance().toJson(list))));
        }
    }

    @Test
    @Config(application = GameApplication.class)
    public void sessionConnectedBeforeTheActivityStillGetsTheProductStateRequestOnce() throws Exception {
        BillingTestState.reset();
        GameServer server = new GameServer(0).open();
        // This points the session client at the local server for this test only, and the finally
        // block clears it.
        SessionClient.serverAddress = server.getUrl();
        try {
            CountDownLatch connected = new CountDownLatch(1);
            // The latch counts down on CONNECTED, so the test can wait up to five seconds for the
            // connection.
            EventBus.getInstance().addListener((type, data) -> connected.countDown(), EventType.CONNECTED);
            AppSession.getInstance().start(); // as GameApplication.onCreate starts it
            assertTrue(connected.await(5, TimeUnit.SECONDS));

            Robolectric.buildActivity(MainActivity.class).setup();
            // The first activity yields a Request packet within five seconds, even though
            // CONNECTED came before the activity existed.
            assertNotNull(nextRequest(server, 5));
            Robolectric.buildActivity(MainActivity.class).setup();
            // A second activity brings no further Request within a second, so the request goes out
            // only once.
            assertNull(nextRequest(server, 1));
        } finally {
            // This runs even when an assertion fails, so the session and the server do not outlive
            // the test.
            AppSession.getInstance().getClient().recycle();
            server.stop(1000);
            SessionClient.serverAddress = null;
        }
    }

    /** The next packet on RequestManager's route, skipping the others; null when none comes in time. */
    private static PacketCodec.Packet nextRequest(GameServer server, int seconds) throws InterruptedException {
        PacketCodec.Packet packet;
        do {
            // Each poll waits up to the given number of seconds, so packets on other routes keep
            // the wait going. A null ends the loop.
            packet = server.received.poll(seconds, TimeUnit.SECONDS);
        } while (packet != null && !"Request".equals(packet.route));
        return packet;
    }
}
