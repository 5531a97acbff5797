/*
 * Tests AnalyticsManager in its two modes, chosen by AppSwitches.alternateMode. In normal mode the
 * getters answer from LegacySyncManager's parsed response and lifecycle calls also reach the
 * helper SDKs; in alternate mode they use SyncEvent's response. Both modes post lifecycle events
 * to EventBus, but under different types. The recorder listens on every EventType, so posted lists
 * each bus event as "TYPE data". setUp clears prefs and saves the static firstRun, and tearDown
 * restores firstRun, the switch, prefs and each singleton's settings, session, config, identity
 * and stored settings, because those singletons outlive a test.
 */
package app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AppSwitches;
import com.appsflyer.AdSdk;
import com.appsflyer.ErrorReporter;
import com.appsflyer.AttributionTracker;
import com.appsflyer.ContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import analytics.core.RemoteConfigManager;
import analytics.core.SessionManager;
import analytics.core.TrackingManager;
import app.config.ConfigManager;
import app.config.IdentityStore;
import app.config.SettingsStore;
import connection.SyncEvent;
import device.StaticFields;
import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import legacy.LegacySyncManager;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsModesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AnalyticsManager manager = AnalyticsManager.getInstance();
    private final List<Object> posted = new ArrayList<>();
    /**
     * The firstRun value seen at the start, restored after each test so a null set inside one does
     * not carry over.
     */
    private Object startFirstRun;
    /**
     * Logs each bus event as its type, a space and its data, for example "SYNC_EVENT SYNC_CONFIG".
     */
    private final EventListener recorder = (type, data) -> posted.add(type + " " + data);

    @Before
    public void setUp() {
        ContextHolder.init(app);
        // Starts from empty prefs, so first-run marks and stored answers come only from this test.
        StaticFields.clearPrefs(app);
        startFirstRun = StaticFields.get(AnalyticsManager.class, "firstRun");
        for (EventType type : EventType.values()) {
            EventBus.getInstance().addListener(recorder, type);
        }
    }

    @After
    public void tearDown() {
        AppSwitches.alternateMode = false;
        StaticFields.set(AnalyticsManager.class, "firstRun", startFirstRun);
        StaticFields.clearPrefs(app);
        StaticFields.set(RemoteConfigManager.getInstance(), "settings", null);
        StaticFields.set(SessionManager.getInstance(), "sessionData", null);
        TrackingManager.getInstance().config = null;
        TrackingManager.getInstance().enabled = false;
        TrackingManager.getInstance().userId = null;
        ConfigManager.getInstance().config = null;
        IdentityStore.getInstance().setIdentity(null);
        SettingsStore.getInstance().setSettings(null);
    }

    @Test
    public void initMarksTheFirstRunOncePerInstall() {
        // Clearing the cached flag makes the next call decide again.
        StaticFields.set(AnalyticsManager.class, "firstRun", null);
        MobclickAgent.events.clear();
        manager.init(app);
        assertTrue(manager.isFirstRun());
        // A first run is expected to log two analytics events.
        assertEquals(2, MobclickAgent.events.size());

        // With the cache cleared again, the mark that init left in prefs makes the next check
        // answer not first run.
        StaticFields.set(AnalyticsManager.class, "firstRun", null);
        assertFalse(manager.isFirstRun());
    }

    @Test
    public void lifecycleReachesTheModesBusAndHelpers() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // In normal mode, resume hands the Activity to the error reporter and the ad SDK and sets
        // the attribution mark; pause clears the reporter and the mark.
        manager.onActivityResumed(activity);
        assertSame(activity, ErrorReporter.resumed);
        assertSame(activity, AdSdk.resumed);
        assertTrue(AttributionTracker.resumed);
        manager.onActivityPaused(activity);
        assertNull(ErrorReporter.resumed);
        assertFalse(AttributionTracker.resumed);
        // Each normal-mode call also posts a LOCAL_ event, and the network change carries false.
        manager.onNetworkChanged();

        // In alternate mode the same calls post ACTIVITY_ events and a plain NETWORK_CHANGED, and
        // syncConfig posts SYNC_EVENT with SYNC_CONFIG.
        AppSwitches.alternateMode = true;
        manager.onActivityResumed(activity);
        manager.onActivityPaused(activity);
        manager.onNetworkChanged();
        manager.syncConfig();
        assertEquals(Arrays.asList("LOCAL_RESUMED null", "LOCAL_PAUSED null", "LOCAL_NETWORK_CHANGED false",
                "ACTIVITY_RESUMED null", "ACTIVITY_PAUSED null", "NETWORK_CHANGED false",
                "SYNC_EVENT SYNC_CONFIG"), posted);
    }

    @Test
    public void normalModeGettersAnswerFromTheConfigAnswer() {
        // A normal-mode response with settings, config and timestamp nested under data.
        LegacySyncManager.getInstance().handleResponse("{\"data\":{\"settings\":{\"version\":\"1\","
                + "\"sampling\":{\"rate\":42},\"featureFlags\":{\"f\":1}},"
                + "\"config\":{\"enabled\":true,\"userUid\":\"uid-1\"},\"timestamp\":1000,\"token\":\"t\"}}");

        assertTrue(manager.isEnabled());
        assertEquals("uid-1", manager.getUserId());
        // The test expects a threshold of 100 here even though the config sets none, and a version
        // equal to the user uid rather than settings.version.
        assertEquals(100, manager.getThreshold(), 0);
        assertEquals(42, manager.getSampleRate(), 0);
        assertEquals("uid-1", manager.getVersion());
        // A delta of 1000 lets the server time differ from the sent timestamp by up to 1000.
        assertEquals(1000, manager.getServerTime(), 1000);
        assertTrue(manager.getEnableFunc("f"));
        // A flag missing from featureFlags counts as off.
        assertFalse(manager.getEnableFunc("g"));
    }

    @Test
    public void alternateModeGettersAnswerFromItsConfigAnswer() {
        AppSwitches.alternateMode = true;
        // The alternate-mode response adds identity, a threshold and purchase items, and parsing
        // it posts exactly one sync event.
        SyncEvent.getInstance().handleResponse("{\"data\":{\"settings\":{\"sampling\":{\"rate\":7},"
                + "\"featureFlags\":{\"g\":\"1\"},\"sync\":{\"productSet\":{\"inAppItems\":[{\"productId\":\"p\"}]}}},"
                + "\"config\":{\"enabled\":true,\"threshold\":30,\"items\":[{\"id\":\"p\",\"expireSeconds\":5}]},"
                + "\"identity\":{\"userId\":\"u-alt\",\"token\":\"tok\"},\"timestamp\":5000}}");

        assertEquals(Arrays.asList("SYNC_EVENT SYNC_CONFIG"), posted);
        assertTrue(manager.isEnabled());
        assertEquals("u-alt", manager.getUserId());
        assertEquals(30, manager.getThreshold(), 0);
        assertEquals(7, manager.getSampleRate(), 0);
        // In this mode getVersion answers with the identity token.
        assertEquals("tok", manager.getVersion());
        assertEquals(5000, manager.getServerTime(), 1000);
        // The flag sent as the string "1" counts as on, and f, absent here, is off.
        assertTrue(manager.getEnableFunc("g"));
        assertFalse(manager.getEnableFunc("f"));
        assertEquals("p", SettingsStore.getInstance().getSettings().sync.productSet.inAppItems.get(0).productId);
        // items and purchaseItems are expected to be the very same list object.
        assertSame(ConfigManager.getInstance().config.items, ConfigManager.getInstance().config.purchaseItems);
    }

    @Test
    public void unusableAnswersChangeNothing() {
        // Null, an empty string, non-JSON text, a null data field and a top-level array are each
        // fed to both parsers.
        for (String answer : new String[]{null, "", "not json", "{\"data\":null}", "[1]"}) {
            LegacySyncManager.getInstance().handleResponse(answer);
            SyncEvent.getInstance().handleResponse(answer);
        }
        // None of them posts an event or stores settings, session or config, and the version falls
        // back to an empty string.
        assertTrue(posted.isEmpty());
        assertFalse(manager.isEnabled());
        assertNull(SessionManager.getInstance().getSessionData());
        assertNull(SettingsStore.getInstance().getSettings());
        assertEquals("", manager.getVersion());
    }
}
