/*
 * Robolectric tests of ActivityTracker's session callbacks, seen through a listener that records
 * what it hears as strings. Setup clears ActivityTracker's static isInit flag and takes out the
 * logger delegate; tearDown puts both back and clears the preferences, so each test begins with no
 * tracker started.
 */
package analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import device.AnalyticsLogger;
import device.AppContext;
import device.StaticFields;

@RunWith(RobolectricTestRunner.class)
public class SessionTrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Object startDelegate;
    private Object startInit;

    /**
     * Only start, heartbeat, end and page views are recorded; the pause, resume and page-closed
     * callbacks are ignored.
     */
    static class RecordingListener implements SessionListener {
        final List<String> heard = new ArrayList<>();
        public void onSessionStart() { heard.add("start"); }
        public void onHeartbeat(String id, long start, long time, long duration) { heard.add("heartbeat"); }
        public void onSessionEnd(String id, long start, long duration) { heard.add("end"); }
        public void onPageView(String id, long start, String page, long time, long duration) { heard.add("page " + page); }
        public void onActivityPaused(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onPageClosed() { }
    }

    @Before
    public void setUp() {
        startInit = StaticFields.get(ActivityTracker.class, "isInit");
        StaticFields.set(ActivityTracker.class, "isInit", false);
        startDelegate = StaticFields.takeLoggerDelegate();
        AppContext.init(app);
    }

    @After
    public void tearDown() {
        StaticFields.set(ActivityTracker.class, "isInit", startInit);
        StaticFields.restoreLoggerDelegate(startDelegate);
        StaticFields.clearPrefs(app);
    }

    @Test
    public void startedByTheLoggerASecondStartIsRefused() {
        // With the logger initialised first, this second start is expected to be refused, so an
        // activity's full cycle must reach the listener with nothing.
        AnalyticsLogger.init(app);
        RecordingListener listener = new RecordingListener();
        new ActivityTracker().start(app, listener);
        Robolectric.buildActivity(Activity.class).setup().pause().stop();
        assertTrue(listener.heard.isEmpty());
    }

    @Test
    public void sessionPageViewHeartbeatAndEnd() {
        RecordingListener listener = new RecordingListener();
        new ActivityTracker().start(app, listener);
        assertEquals(Collections.singletonList("start"), listener.heard);

        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Clearing after setup leaves only what the pause brings: a page view named by the
        // activity class.
        listener.heard.clear();
        activity.pause();
        assertEquals("page " + Activity.class.getName(), listener.heard.get(0));

        listener.heard.clear();
        // Twenty-nine seconds of looper time bring nothing and one more brings one heartbeat, so
        // the heartbeat is expected 30 seconds on.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(listener.heard.isEmpty());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("heartbeat"), listener.heard);

        listener.heard.clear();
        // Stopping the paused activity ends the session with a single end callback.
        activity.stop();
        assertEquals(Collections.singletonList("end"), listener.heard);
    }
}
