/*
 * Calls SdkBridge as the game engine would and checks where each call lands: async queries answer
 * through ExportJavaFunction with the values of their plain forms, analytics calls reach
 * AnalyticsLogger's delegate, onEvent-style calls reach MobclickAgent after the main looper runs,
 * and billing, locale, store and banner calls reach their managers. setUp resets JS state and
 * swaps a Recorder in as the logger's delegate; tearDown restores that delegate, the JS state and
 * the default Locale.
 */
package js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.game.MainActivity;
import com.appsflyer.ErrorReporter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ads2.BannerAdManager;
import app.analytics.AnalyticsManager;
import billing.BillingSyncManager;
import device.AnalyticsDelegate;
import device.AnalyticsLogger;
import events.CountEvent;
import events.Event;
import events.LabelEvent;
import events.MapEvent;

@RunWith(RobolectricTestRunner.class)
public class SdkBridgeTest {

    /** Keeps what AnalyticsLogger hands its delegate, and whether it came on the main thread. */
    static class Recorder implements AnalyticsDelegate {
        /**
         * events and onMainThread grow together, one entry for each onEvent call.
         */
        final List<Event> events = new ArrayList<>();
        final List<Boolean> onMainThread = new ArrayList<>();
        int logins;

        /**
         * onStop is counted as a login, since a complete login makes AnalyticsLogger call it.
         */
        @Override public void onStop() { logins++; }
        @Override public void onStart() {}
        @Override public void onPause() {}
        @Override public void onResume() {}
        @Override public void setEnabled(boolean enabled) {}
        @Override public void onDestroy() {}

        @Override
        public void onEvent(String eventKey, Event event, boolean immediately) {
            events.add(event);
            onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
        }
    }

    private final Recorder logger = new Recorder();
    private Object loggerDelegate;
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        JsTestState.reset();
        ErrorReporter.errors.clear();
        loggerDelegate = JsTestState.get(AnalyticsLogger.class, "delegate");
        JsTestState.set(AnalyticsLogger.class, "delegate", logger);
    }

    @After
    public void tearDown() throws Exception {
        JsTestState.set(AnalyticsLogger.class, "delegate", loggerDelegate);
        JsTestState.reset();
        Locale.setDefault(locale);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asyncMethodsAnswerLayaWithTheValuesOfTheirPlainTwins() {
        // A plain Object serves as the JS callback; only its identity is compared.
        Object callback = new Object();
        SdkBridge.hasRewardedVideoAdAsync(callback, "slot");
        SdkBridge.hasInterstitialAdAsync(callback, "slot");
        SdkBridge.isBillingInitSuccessAsync(callback);
        SdkBridge.isNetworkAvailableAsync(callback);
        SdkBridge.countryLanguageCodeAsync(callback);
        SdkBridge.countryCodeAsync(callback);
        SdkBridge.ipCountryCodeAsync(callback);
        SdkBridge.serverTimeMillisAsync(callback);
        // The seven plain values must match the first seven answers in call order; the eighth,
        // server time, is compared with serverTimeMillisLong within 1000, as the clock moves
        // between calls.
        List<Object> plain = Arrays.asList(SdkBridge.hasRewardedVideoAd("slot"), SdkBridge.hasInterstitialAd("slot"),
                SdkBridge.isBillingInitSuccess(), SdkBridge.isNetworkAvailable(), SdkBridge.countryLanguageCode(),
                SdkBridge.countryCode(), SdkBridge.ipCountryCode());

        List<ExportJavaFunction.Call> answers = ExportJavaFunction.calls;
        assertEquals(8, answers.size());
        for (int i = 0; i < plain.size(); i++) {
            assertSame(callback, answers.get(i).jsCallback);
            assertEquals(plain.get(i), answers.get(i).value);
        }
        assertEquals(SdkBridge.serverTimeMillisLong(), (Long) answers.get(7).value, 1000);
    }

    @Test
    public void jsAnalyticsReachesTheLoggerAndBadJsonSendsNothing() {
        SdkBridge.logEvent("level_up");
        SdkBridge.logEventStatus("level_up", "won");
        SdkBridge.logEventNormal("level_up", "{\"stars\":3}");
        // Malformed JSON makes logEventNormal send nothing, leaving three events.
        SdkBridge.logEventNormal("level_up", "{stars");
        assertEquals(3, logger.events.size());
        assertTrue(logger.events.get(0) instanceof CountEvent);
        assertTrue(logger.events.get(1) instanceof LabelEvent);
        assertTrue(logger.events.get(2) instanceof MapEvent);

        SdkBridge.onLoginSuccess("player-1", "https://game.example/api/");
        idle();
        assertEquals(1, logger.logins);
    }

    @Test
    public void umengCallsReachMobclickOnTheMainThread() {
        SdkBridge.onEvent("open");
        SdkBridge.onEvent("shop", "gems");
        SdkBridge.onEventMap("buy", "{\"item\":\"sword\"}");
        // Bad JSON on onEventMap sends nothing, while onEventValue with bad JSON still sends with
        // an empty params map, as events 2 and 3 below show.
        SdkBridge.onEventMap("buy", "{item");
        SdkBridge.onEventValue("play", "{item", 30);
        SdkBridge.reportError("boom");
        // reportError reaches ErrorReporter at once, while no MobclickAgent event exists until the
        // looper runs.
        assertEquals(List.of("boom"), ErrorReporter.errors);
        assertTrue(MobclickAgent.events.isEmpty());

        idle();
        List<MobclickAgent.Event> events = new ArrayList<>();
        for (MobclickAgent.Event event : MobclickAgent.events) {
            if (!event.id.isEmpty()) events.add(event); // the app's own event ids are hidden ("")
        }
        assertEquals(4, events.size());
        assertEquals("open", events.get(0).id);
        assertEquals("gems", events.get(1).label);
        assertEquals(Map.of("item", "sword"), events.get(2).params);
        assertEquals("play", events.get(3).id);
        assertEquals(Map.of(), events.get(3).params);
        assertEquals(30, events.get(3).value);
    }

    @Test
    public void otherGameCallsReachLocaleAnalyticsManagerAndTheStore() throws Exception {
        Locale.setDefault(Locale.GERMANY);
        assertEquals("DE", SdkBridge.countryCode());
        assertEquals(AnalyticsManager.getInstance().getEnableFunc("shop"), SdkBridge.getEnableFunc("shop"));
        assertEquals(AnalyticsManager.getInstance().getServerTime(), SdkBridge.serverTimeMillisLong(), 1000);

        // Starting from an emptied cache, the three calls together must leave three entries in it.
        JsTestState.set(BillingSyncManager.getInstance(), "cached", new JSONArray());
        SdkBridge.stuffCreate(7, "gold");
        SdkBridge.pMaxCreate(8, "app", "gold");
        SdkBridge.updateOrderState("[{}]");
        assertEquals(3, ((JSONArray) JsTestState.get(BillingSyncManager.getInstance(), "cached")).length());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // openAppInPlay starts from the tracked activity, so a plain Activity is put there to
        // collect the started intents.
        ActivityTracker.getInstance().activity = activity;
        SdkBridge.openAppInPlay("com.example.puzzle");
        // An empty package name is expected to open the app's own package, com.android.game, which
        // the assertions read first.
        SdkBridge.openAppInPlay("");
        idle();
        assertEquals("com.android.game", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
        assertEquals("com.example.puzzle", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("id"));
    }

    @Test
    public void adAndBannerCallsFromTheEngineLandOnTheMainThread() throws Exception {
        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // Clears any banner the singleton kept from an earlier test.
        JsTestState.set(BannerAdManager.class, "bannerAd", null);
        BannerAdManager.getInstance().setAdUnitId("banner");

        // A separate thread plays the engine's thread; each call must be posted, so nothing is
        // logged and no banner added until the main looper runs.
        Thread engine = new Thread(() -> {
            SdkBridge.showRewardedVideoAd("slot");
            SdkBridge.dismissBannerAd();
            SdkBridge.showBannerAd(0);
        });
        engine.start();
        engine.join();
        assertTrue(logger.events.isEmpty());
        assertEquals(0, container.getChildCount());

        idle();
        // At least one event must have been logged after idle, and each must have arrived on the
        // main thread.
        assertTrue(!logger.onMainThread.isEmpty() && !logger.onMainThread.contains(false));
        assertEquals(1, container.getChildCount());
        // The dismiss removes the banner again once the looper has run.
        SdkBridge.dismissBannerAd();
        idle();
        assertEquals(0, container.getChildCount());
    }
}
