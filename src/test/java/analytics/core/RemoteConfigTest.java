/*
 * Robolectric tests of RemoteConfigManager, SessionManager and TrackingManager. Setup clears the
 * shared preferences and the attribution tracker's custom data and device id, and swaps
 * EventTracker's delegate for one that records each tracking state it is told of; tearDown
 * restores the delegate, clears the preferences again, turns the tracking switch back on and
 * clears the device id. Because the managers store to preferences, a fresh instance made in a test
 * shows what an earlier one stored.
 */
package analytics.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AttributionTracker;
import com.appsflyer.ContextHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import api.ApiResponse;
import app.billing.FeatureFlags;
import device.StaticFields;
import js.EventTracker;
import js.LoggingCallback;
import model.SettingsResponse;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Boolean> trackingStates = new ArrayList<>();
    private Object startCallback;

    @Before
    public void setUp() {
        ContextHolder.init(app);
        StaticFields.clearPrefs(app);
        AttributionTracker.customData = null;
        AttributionTracker.deviceId = null;
        // The old delegate is read by reflection so tearDown can put it back, cast to
        // TrackingCallback.
        startCallback = StaticFields.get(EventTracker.getInstance(), "delegate");
        EventTracker.getInstance().setDelegate(new LoggingCallback() {
            @Override
            public boolean onTrackingStateChanged(boolean isReady) {
                trackingStates.add(isReady);
                return true;
            }
        });
    }

    @After
    public void tearDown() {
        EventTracker.getInstance().setDelegate((js.TrackingCallback) startCallback);
        StaticFields.clearPrefs(app);
        FeatureFlags.getInstance().trackingEnabled = true;
        AttributionTracker.deviceId = null;
    }

    /**
     * Wraps settings in an answer as the session data; a null argument gives an answer with data
     * but no settings.
     */
    private static ApiResponse<ApiResponse.AppSession> answer(SettingsResponse.Settings settings) {
        ApiResponse<ApiResponse.AppSession> answer = new ApiResponse<>();
        answer.data = new ApiResponse.AppSession();
        answer.data.settings = settings;
        return answer;
    }

    private static ApiResponse.AppChecks checks(boolean enabled, String uid) {
        ApiResponse.AppChecks checks = new ApiResponse.AppChecks();
        checks.enabled = enabled;
        checks.userUid = uid;
        return checks;
    }

    @Test
    public void applySettingsKeepsThemAndAnswersFlagsAndSampling() {
        RemoteConfigManager manager = new RemoteConfigManager();
        assertNull(manager.getSettings());
        // Before any settings the manager answers null, a rate of 0 and false for every flag.
        assertEquals(0, manager.getSampleRate(), 0);
        assertFalse(manager.getEnableFunc("on"));

        SettingsResponse.Settings settings = new SettingsResponse.Settings();
        settings.version = "2";
        settings.customParams = Collections.<String, Map>singletonMap("campaign", new HashMap<>());
        settings.adUnits = Collections.singletonMap("rewarded",
                Collections.singletonList(new SettingsResponse.AdUnitConfig()));
        settings.sampling = new SettingsResponse.Sampling();
        settings.sampling.rate = 12.5f;
        settings.featureFlags = new HashMap<>();
        // Flags 1 and 0 map to true and false; a string value such as yes, and a name that is not
        // there, both give false.
        settings.featureFlags.put("on", 1);
        settings.featureFlags.put("off", 0);
        settings.featureFlags.put("bad", "yes");
        manager.applySettings(answer(settings));

        assertSame(settings, manager.getSettings());
        // Only the custom-param keys are checked to reach the attribution tracker.
        assertEquals(Collections.singleton("campaign"), AttributionTracker.customData.keySet());
        assertEquals(12.5f, manager.getSampleRate(), 0);
        assertTrue(manager.getEnableFunc("on"));
        assertFalse(manager.getEnableFunc("off"));
        assertFalse(manager.getEnableFunc("bad"));
        assertFalse(manager.getEnableFunc("missing"));

        // an answer without settings keeps the ones held; one without data is ignored
        manager.applySettings(answer(null));
        manager.applySettings(new ApiResponse<ApiResponse.AppSession>());
        assertSame(settings, manager.getSettings());
    }

    @Test
    public void sessionManagerKeepsTheSessionAndTheFirstUid() {
        SessionManager manager = new SessionManager();
        assertEquals("", manager.getUserUid());
        ApiResponse.AppSession first = new ApiResponse.AppSession();
        first.config = checks(true, "u1");
        first.token = "t1";
        first.timestamp = 99;
        // Token and timestamp come from the session itself, the uid from its config block.
        manager.setSessionData(first);
        assertSame(first, manager.getSessionData());
        assertEquals("u1", manager.getUserUid());
        assertEquals("t1", manager.getToken());
        assertEquals(99, manager.getTimestamp());

        ApiResponse.AppSession second = new ApiResponse.AppSession();
        second.config = checks(true, "u2");
        manager.setSessionData(second);
        assertEquals("u2", manager.getUserUid());
        // A new SessionManager reads u1, not u2: the stored uid is the first one seen, while the
        // instance answers the latest.
        assertEquals("u1", new SessionManager().getUserUid());

        // a session without its config block is kept all the same
        ApiResponse.AppSession bare = new ApiResponse.AppSession();
        manager.setSessionData(bare);
        assertSame(bare, manager.getSessionData());
    }

    @Test
    public void trackingStateGoesToJsWhenItChangesAndIsStored() {
        TrackingManager manager = new TrackingManager();
        manager.applyConfig(checks(true, null), null);
        // Applying the same enabled config twice reports it to the tracker delegate once, so only
        // changes are reported.
        manager.applyConfig(checks(true, null), null);
        assertEquals(Collections.singletonList(true), trackingStates);
        assertTrue(manager.isEnabled());
        // A new manager reads the stored state, showing that applyConfig persists it.
        assertTrue(new TrackingManager().isEnabled());

        manager.applyConfig(checks(false, null), null);
        assertEquals(List.of(true, false), trackingStates);
        assertFalse(new TrackingManager().isEnabled());
    }

    @Test
    public void withoutConfigTheFallbackFollowsDeviceIdAndSwitch() {
        TrackingManager manager = new TrackingManager();
        // With no stored config, tracking is on only when the attribution tracker has a device id
        // and the feature switch is on: false with no id, true once it is set, false again when
        // the switch is off.
        assertFalse(manager.isEnabled());
        AttributionTracker.deviceId = "device";
        assertTrue(manager.isEnabled());
        FeatureFlags.getInstance().trackingEnabled = false;
        assertFalse(manager.isEnabled());
    }
}
