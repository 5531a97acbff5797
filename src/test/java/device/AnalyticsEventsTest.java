/*
 * Drives the static AnalyticsLogger with test delegates and reads back what it queued or called.
 * setUp takes away the delegate present at start and tearDown closes any test delegate's queue and
 * puts the saved one back, so no test leaves a worker running or changes the process-wide logger;
 * both clear the refused-name list, and tearDown empties the AppUtils prefs. RecordingQueue and
 * RecordingCallback replace the real queue and delegate, and queued reads the pending list of
 * whichever DefaultDelegate the logger holds.
 */
package device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import com.appsflyer.AttributionTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import events.Event;
import filter.EventFilter;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Object startDelegate;

    /** A queue without a worker that records what it is asked to send. */
    static class RecordingQueue extends EventQueue {
        final List<Integer> sent = new ArrayList<>();

        RecordingQueue() {
            super("", "");
        }

        /**
         * An empty init means no worker thread starts, and sendMessage records each message code
         * instead of dispatching it.
         */
        @Override
        public void init() {
        }

        @Override
        void sendMessage(int msgWhat) {
            sent.add(msgWhat);
        }
    }

    /** Records the callbacks AnalyticsLogger makes. */
    static class RecordingCallback extends DefaultDelegate {
        final List<String> calls = new ArrayList<>();
        /**
         * The base class gets a RecordingQueue so nothing reaches a worker; only stop and event
         * callbacks are recorded.
         */
        RecordingCallback() { super(new RecordingQueue()); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onEvent(String key, Event event, boolean now) { calls.add("event"); }
    }

    @Before
    public void setUp() {
        startDelegate = StaticFields.takeLoggerDelegate();
        EventFilter.getInstance().setRefusedNames(null);
        AppContext.init(app);
        AttributionTracker.events.clear();
    }

    @After
    public void tearDown() {
        StaticFields.restoreLoggerDelegate(startDelegate);
        EventFilter.getInstance().setRefusedNames(null);
        StaticFields.clearPrefs(app);
    }

    @SuppressWarnings("unchecked")
    private static List<QueuedEvent> queued() {
        DefaultDelegate delegate = (DefaultDelegate) StaticFields.get(AnalyticsLogger.class, "delegate");
        // Copies under the list's own monitor so the returned snapshot cannot change while the
        // test asserts on it.
        List<QueuedEvent> pending = (List<QueuedEvent>) StaticFields.get(delegate.queue, "pendingEvents");
        synchronized (pending) {
            return new ArrayList<>(pending);
        }
    }

    private static List<String> names(List<QueuedEvent> events) {
        List<String> names = new ArrayList<>();
        for (QueuedEvent e : events) {
            names.add(e.getEvent().getName());
        }
        return names;
    }

    @Test
    public void eventsOfEachKindReachTheDelegatesQueue() throws Exception {
        // init installs a real DefaultDelegate with its own queue, which queued reads and tearDown
        // closes.
        AnalyticsLogger.init(app);
        AnalyticsLogger.sendCountEvent("count", 3, false);
        AnalyticsLogger.sendLabelEvent("label", "gold", false);
        AnalyticsLogger.sendMapEventWithFlag("map", Collections.<String, Object>singletonMap("k", "v"), false);
        AnalyticsLogger.sendJsonEvent("json", new JSONObject("{\"x\":1}"), false);
        AnalyticsLogger.sendStringEvent("string", "p", false);
        AnalyticsLogger.logValueEvent("shop", "cat", "buy", "lab", "value", 2.5);

        List<QueuedEvent> events = queued();
        assertEquals(Arrays.asList("count", "label", "map", "json", "string", "value"), names(events));
        // Each fragment must appear in the JSON of the event at the same index: count events carry
        // count, label events label, map, json and string events params, and the value event
        // value.
        String[] values = {"\"count\":3", "\"label\":\"gold\"", "\"params\":{\"k\":\"v\"}",
                "\"params\":{\"x\":1}", "\"params\":\"p\"", "\"value\":2.5"};
        for (int i = 0; i < values.length; i++) {
            assertTrue(events.get(i).getEvent().toJson().toString().contains(values[i]));
        }
        // Only the count event is checked for being copied into AttributionTracker.events.
        assertTrue(AttributionTracker.events.contains("count"));
    }

    @Test
    public void refusedAndUnnamedEventsAreDropped() throws Exception {
        AnalyticsLogger.init(app);
        EventFilter.getInstance().setRefusedNames(Arrays.asList("map", "string"));
        AnalyticsLogger.sendMapEventWithFlag("map", null, false);
        AnalyticsLogger.sendStringEvent("string", "p", false);
        // Empty or null names, tried for count, label, map and string sends, must all produce
        // nothing.
        AnalyticsLogger.sendCountEvent("", 1, false);
        AnalyticsLogger.sendLabelEvent(null, "x", false);
        AnalyticsLogger.sendMapEventWithFlag("", null, false);
        AnalyticsLogger.sendStringEvent("", "p", false);
        // the filter applies to map and string events only, and not to the logger's own map events
        AnalyticsLogger.sendCountEvent("map", 1, false);
        AnalyticsLogger.sendMapEvent("map", null, false, false);

        // Of the eight sends, only the count event named map and the logger's own map event get
        // through.
        assertEquals(Arrays.asList("map", "map"), names(queued()));
    }

    @Test
    public void withoutDelegateNothingIsSentAndNothingThrows() {
        // With the delegate taken away in setUp, each call must be a quiet no-op, including any
        // work posted to the main looper.
        AnalyticsLogger.sendCountEvent("count", 1, true);
        AnalyticsLogger.sendMapEventWithFlag("map", null, true);
        AnalyticsLogger.flush();
        AnalyticsLogger.setDataCollection(false);
        AnalyticsLogger.onLoginSuccess("u", "http://h/");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AttributionTracker.events.isEmpty());
    }

    @Test
    public void flushAndCollectionSwitchDriveTheQueue() {
        RecordingQueue queue = new RecordingQueue();
        StaticFields.set(AnalyticsLogger.class, "delegate", new DefaultDelegate(queue));

        AnalyticsLogger.flush();
        // A flush sends the FLUSH_WHAT code once through the queue's sendMessage.
        assertEquals(Collections.singletonList(ApiEndpoints.FLUSH_WHAT), queue.sent);

        AnalyticsLogger.setDataCollection(false);
        // With collection off, the event is not queued and the flush adds no message, so sent
        // stays at one entry.
        AnalyticsLogger.sendCountEvent("off", 1, true);
        AnalyticsLogger.flush();
        assertEquals(1, queue.sent.size());
        assertTrue(queued().isEmpty());

        AnalyticsLogger.setDataCollection(true);
        // Clearing sent isolates the messages caused by the one immediate event sent after
        // collection is back on.
        queue.sent.clear();
        AnalyticsLogger.sendCountEvent("on", 1, true);
        assertEquals(Collections.singletonList("on"), names(queued()));
        assertFalse(queue.sent.isEmpty());
    }

    @Test
    public void loginStoresTheUserAndUrlAndTellsTheDelegate() {
        SharedPreferences prefs = StaticFields.clearPrefs(app);
        RecordingCallback delegate = new RecordingCallback();
        StaticFields.set(AnalyticsLogger.class, "delegate", delegate);

        // Each of these five calls lacks a user, token or url, or passes token id 0; none may
        // store prefs or call the delegate, even after the looper runs.
        AnalyticsLogger.onLoginSuccess("", "http://h/");
        AnalyticsLogger.onLoginSuccess("u1", "");
        AnalyticsLogger.onLoginWithToken(0, "tok", "http://h/");
        AnalyticsLogger.onLoginWithToken(7, "", "http://h/");
        AnalyticsLogger.onLoginWithToken(7, "tok", "");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(delegate.calls.isEmpty());
        assertTrue(prefs.getAll().isEmpty());

        // A complete login calls onStop once and stores the url with its trailing slash removed.
        AnalyticsLogger.onLoginSuccess("u1", "http://h/");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("stop"), delegate.calls);
        assertTrue(prefs.getAll().containsValue("http://h"));
        assertFalse(prefs.getAll().containsValue("http://h/"));

        // A token login likewise calls onStop and stores the token.
        AnalyticsLogger.onLoginWithToken(7, "tok", "http://h/");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("stop", "stop"), delegate.calls);
        assertTrue(prefs.getAll().containsValue("tok"));
    }
}
