/*
 * Routes app analytics events to one AnalyticsDelegate chosen at init time, and mirrors some of
 * them to Umeng's MobclickAgent and an attribution tracker. init stores the application context in
 * AppContext, starts an ActivityTracker whose session callbacks send heartbeat and session-length
 * events, picks the delegate from the product string, then sends startup events. Each log/send
 * method checks the static delegate, wraps its data in an Event subclass and hands it to
 * dispatchEventWithFlag; count, label, map and string events with an empty name are dropped, and
 * map and string events may pass through EventFilter. The login methods trim a base URL and store
 * credentials on the main-thread handler.
 */
package device;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.AppUtils;
import app.strings.StringDecoder;
import analytics.ActivityTracker;
import analytics.SessionListener;
import events.CountEvent;
import events.Event;
import events.JsonEvent;
import events.LabelEvent;
import events.MapEvent;
import events.StringEvent;
import events.ValueEvent;
import filter.EventFilter;

/**
 * A class for logging usage analytics.
 */
public class AnalyticsLogger {

    public static void init() {
    }

    public static void setLogDebug(boolean logDebug) {
    }

    /**
     * Log tag shared by every Log and DebugLog call in this class.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Set by init; while it is null, the event, login and data-collection methods log an error and
     * return without doing anything.
     */
    private static AnalyticsDelegate delegate;

    /**
     * Forwards the event name to the attribution tracker; any exception is printed and swallowed,
     * so an attribution failure never reaches the caller.
     */
    private static void trackEvent(String eventName) {
        try {
            com.appsflyer.AttributionTracker.trackEvent(eventName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a decoded default product string, so the delegate chosen depends on how that default
     * compares in the product check.
     */
    public static void init(android.app.Application application) {
        init(application, StringDecoder.decode(new byte[]{}, ""));
    }

    /**
     * Method to initialize an instance of the analytics logger.
     * <p/>
     * This method must be called prior to any other methods in this class.
     *
     * @param application The instance of the app's [Application] object.
     * @param product     Selects which delegate implementation is used.
     */
    public static void init(android.app.Application application, final String product) {

        // The context is stored on every call, so a repeated init replaces it but does not rebuild
        // the delegate or restart tracking.
        AppContext.init(application);

        // If delegate construction throws, the field stays null and a later init runs this whole
        // block again, starting another tracker.
        if (delegate == null) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

            // Records the current wall-clock time in milliseconds under a decoded key, marking
            // when initialisation ran.
            AppUtils.setLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), System.currentTimeMillis());
            try {
                // The listener callbacks run later and reach back into this class through
                // sendMapEvent, onPause and the delegate; a failure to start tracking is
                // swallowed, so the delegate is still created.
                new ActivityTracker().start(application, new SessionListener() {
                    @Override
                    public void onPageView(String sessionId, long startTime, String pageName, long timeStamp, long duration) {
                    }


                    @Override
                    public void onSessionEnd(String sessionId, long startTime, long duration) {
                        try {

                            // The int cast keeps only the low 32 bits of duration, so very large
                            // durations wrap.
                            MobclickAgent.onEventValue(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), new HashMap<String, String>(), (int) duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHeartbeat(String sessionId, long startTime, long timeStamp, long duration) {
                        try {
                            // Each heartbeat sends three reports, each in its own try so one
                            // failure does not stop the others: a duration value, a plain event,
                            // and a map event.
                            MobclickAgent.onEventValue(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), new HashMap<String, String>(), (int) duration);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""));
                        } catch (Exception e) {
                        }

                        try {
                            // The map's single entry holds a JSON object of session id, start
                            // time, heartbeat time and duration divided by 1000 as a double; a
                            // duration of 90500 gives 90.5.
                            Map<String, Object> value = new HashMap<>();
                            JSONObject json = new JSONObject();
                            json.put(StringDecoder.decode(new byte[]{}, ""), sessionId);
                            json.put(StringDecoder.decode(new byte[]{}, ""), startTime);
                            json.put(StringDecoder.decode(new byte[]{}, ""), timeStamp);
                            json.put(StringDecoder.decode(new byte[]{}, ""), duration / 1000.);
                            value.put(StringDecoder.decode(new byte[]{}, ""), json);
                            // Sent immediately with shouldCheck false, so EventFilter is bypassed;
                            // if the delegate is still null the event is logged and dropped.
                            sendMapEvent(StringDecoder.decode(new byte[]{}, ""), value, true, false);
                            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + duration / 1000.);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onSessionStart() {
                        // A new session calls the current delegate's onDestroy, but the field
                        // keeps pointing at the same delegate.
                        if (delegate != null) {
                            delegate.onDestroy();
                        }
                    }

                    @Override
                    public void onPageClosed() {
                        // Goes through the private onPause, which forwards to the delegate's
                        // onPause.
                        AnalyticsLogger.onPause();
                    }


                    @Override
                    public void onActivityPaused(Activity activity) {

                    }

                    @Override
                    public void onActivityResumed(Activity activity) {

                    }
                });
            } catch (Exception e) {

            }
            try {
                // Only a product equal to the decoded name selects DefaultDelegate; every other
                // value selects UserDelegate.
                if (TextUtils.equals(product, StringDecoder.decode(new byte[]{}, ""))) {
                    delegate = new DefaultDelegate();
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + product);
                } else {
                    delegate = new UserDelegate();
                    Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + product);
                }
            } catch (Exception e) {

            }
            try {

                // Double-brace initialisation creates an anonymous HashMap subclass holding two
                // decoded key/value pairs.
                Map<String, Object> value = new HashMap<String, Object>() {{
                    put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                }};
                // Queued (immediately false) and unfiltered; it runs after the delegate is
                // assigned, so it reaches the delegate unless construction failed.
                sendMapEvent(StringDecoder.decode(new byte[]{}, ""), value, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A second startup event, sent immediately and unfiltered, with null passed straight
            // into MapEvent as its parameters.
            sendMapEvent(StringDecoder.decode(new byte[]{}, ""), null, true, false);
            try {
                MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""));
                Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Routes to logDetailedValueEvent with no item details, which always dispatches immediately.
     */
    public static void logValueEvent(String screen, String category, String action,
                                     String label, String eventName, double value) {
        logDetailedValueEvent(screen, category, action, label, eventName, value,
                null, null, null, null);
    }


    /**
     * The float widens to double and can show extra digits; 0.1f becomes 0.10000000149011612.
     */
    public static void logFloatEvent(String screen, String category, String action,
                                     String label, String eventName, float value) {
        logDetailedValueEvent(screen, category, action, label, eventName, value,
                null, null, null, null);
    }


    /**
     * Unlike count, label and map events, this path has no empty-name check and no filter, and
     * dispatchEvent always sends with immediately true.
     */
    public static void logDetailedValueEvent(String screen, String category, String action,
                                             String label, String eventName, double value,
                                             String itemId, String itemName, String itemCategory,
                                             String itemPrice) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") +
                screen + StringDecoder.decode(new byte[]{}, "") +
                category + StringDecoder.decode(new byte[]{}, "") +
                eventName + StringDecoder.decode(new byte[]{}, "") + value);

        dispatchEvent(StringDecoder.decode(new byte[]{}, ""), new ValueEvent(screen, category, action, label, eventName, value,
                itemId, itemName, itemCategory, itemPrice));
    }


    public static void logCountEvent(String name, int count) {
        sendCountEvent(name, count, false);
    }

    /**
     * After dispatch, the name also goes to the attribution tracker, so every non-empty count
     * event reaches both.
     */
    public static void sendCountEvent(String name, int count, boolean immediately) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + name);
        // A null or empty name is dropped quietly, after the verbose log line has already been
        // written.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        dispatchEventWithFlag(StringDecoder.decode(new byte[]{}, ""), new CountEvent(name, count), immediately);
        trackEvent(name);
    }


    public static void logLabelEvent(String name, String labelName) {
        sendLabelEvent(name, labelName, false);
    }

    public static void sendLabelEvent(String name, String labelName, boolean immediately) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + name);
        if (TextUtils.isEmpty(name)) {
            return;
        }
        dispatchEventWithFlag(StringDecoder.decode(new byte[]{}, ""), new LabelEvent(name, labelName), immediately);

        // Only label events whose name ends with a decoded suffix also go to the attribution
        // tracker.
        if (name.endsWith(StringDecoder.decode(new byte[]{}, ""))) {
            trackEvent(name);
        }
    }


    /**
     * Queued and filtered, since sendMapEventWithFlag passes shouldCheck true.
     */
    public static void logMapEvent(String name, Map<String, Object> parameters) {
        sendMapEventWithFlag(name, parameters, false);
    }

    public static void sendMapEventWithFlag(String name, Map<String, Object> parameters, boolean immediately) {
        sendMapEvent(name, parameters, immediately, true);
    }

    /**
     * shouldCheck false skips EventFilter; the init callbacks use that path, while the wrappers
     * pass true.
     */
    public static void sendMapEvent(String name, Map<String, Object> parameters, boolean immediately, boolean shouldCheck) {

        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }


        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (TextUtils.isEmpty(name)){
            return;
        }

        if(shouldCheck) {
            // The filter sees the name and the raw parameter map; a rejection is logged with the
            // name and the event is dropped.
            boolean pass = EventFilter.getInstance().allowMapEvent(name, parameters);

            if (!pass) {
                Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + name);
                return;
            }
        }
        dispatchEventWithFlag(StringDecoder.decode(new byte[]{}, ""), new MapEvent(name, parameters), immediately);
    }


    public static void logJsonEvent(String name, JSONObject parameters) {
        sendJsonEvent(name, parameters, false);
    }

    /**
     * There is no empty-name check or filter here, so any name reaches the delegate.
     */
    public static void sendJsonEvent(String name, JSONObject parameters, boolean immediately) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        dispatchEventWithFlag(StringDecoder.decode(new byte[]{}, ""), new JsonEvent(name, parameters), immediately);
    }

    public static void logStringEvent(String name, String parameters) {
        sendStringEvent(name, parameters, false);
    }

    public static void sendStringEvent(String name, String parameters, boolean immediately) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        if (TextUtils.isEmpty(name)){
            return;
        }

        // String events are always filtered; no flag lets this path bypass EventFilter.
        boolean pass = EventFilter.getInstance().allowStringEvent(name, parameters);

        if (!pass) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + name);
            return;
        }
        dispatchEventWithFlag(StringDecoder.decode(new byte[]{}, ""), new StringEvent(name, parameters), immediately);
    }

    public static void logJsonStringEvent(String name, String parameters) {
        sendJsonStringEvent(name, parameters, false);
    }

    /**
     * parameters is parsed with new JSONObject; malformed text throws JSONException, which is
     * printed, and the event is dropped.
     */
    public static void sendJsonStringEvent(String name, String parameters, boolean immediately) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // sendJsonEvent checks the delegate again and writes a second verbose log line.
            sendJsonEvent(name, new JSONObject(parameters), immediately);
        } catch (org.json.JSONException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Always dispatches immediately; only the value-event path uses it.
     */
    private static void dispatchEvent(String key, Event event) {
        dispatchEventWithFlag(key, event, true);
    }

    private static void dispatchEventWithFlag(String key, Event event, boolean immediately) {
        // Copies the static field into a local so that the null check and the call use the same
        // reference.
        AnalyticsDelegate delegate = AnalyticsLogger.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        delegate.onEvent(key, event, immediately);
    }

    /**
     * Calls the delegate's onStart; without a delegate it returns quietly and, unlike the other
     * entry points, logs no error.
     */
    public static void flush() {
        AnalyticsDelegate delegate = AnalyticsLogger.delegate;
        if (delegate == null) {
            return;
        }
        delegate.onStart();
    }

    /**
     * Validation runs on the calling thread, but storing is posted to the main-thread handler, so
     * it runs later and in order with other posted tasks.
     */
    public static void onLoginSuccess(final String userId, final String baseUrl) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(baseUrl)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                app.core.DebugLog.v(
                        TAG, StringDecoder.decode(new byte[]{}, "") +
                                userId + StringDecoder.decode(new byte[]{}, "") +
                                baseUrl);
                String cleanedBaseUrl = baseUrl;
                // The earlier non-empty check keeps charAt in range; only one trailing slash is
                // stripped, so "a/b//" becomes "a/b/".
                if (cleanedBaseUrl.charAt(cleanedBaseUrl.length() - 1) == '/') {
                    cleanedBaseUrl = cleanedBaseUrl.substring(0, cleanedBaseUrl.length() - 1);
                }

                // The trimmed URL is kept under one key, and a rewritten copy is kept under
                // another further down.
                AppUtils.setString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), cleanedBaseUrl);


                // String.replace swaps every occurrence of the substring, not only the first.
                String versionlessBase = cleanedBaseUrl
                        .replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                app.core.DebugLog.v(TAG,
                        StringDecoder.decode(new byte[]{}, "") + versionlessBase);

                AppUtils.setString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), userId);
                AppUtils.setString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), versionlessBase);
                // The delegate is read from the static field when the task runs, not when it is
                // posted.
                delegate.onStop();
            }
        });
    }

    /**
     * Requires a positive user id plus a non-empty token and URL; a zero or negative id is
     * rejected with an error log.
     */
    public static void onLoginWithToken(final long userId, final String authToken, final String baseUrl) {
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (userId <= 0L || TextUtils.isEmpty(authToken) || TextUtils.isEmpty(baseUrl)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        AppContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                app.core.DebugLog.v(
                        TAG, StringDecoder.decode(new byte[]{}, "") +
                                userId + StringDecoder.decode(new byte[]{}, "") +
                                StringDecoder.decode(new byte[]{}, "") +
                                baseUrl);
                String cleanedBaseUrl = baseUrl;
                if (cleanedBaseUrl.charAt(cleanedBaseUrl.length() - 1) == '/') {
                    cleanedBaseUrl = cleanedBaseUrl.substring(0, cleanedBaseUrl.length() - 1);
                }
                // Two chained replacements: the first removes every occurrence of one decoded
                // substring, and the second swaps another.
                String versionlessBase = cleanedBaseUrl
                        .replace(StringDecoder.decode(new byte[]{}, ""), "")
                        .replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                app.core.DebugLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + versionlessBase);

                AppUtils.setString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), versionlessBase);

                // The id is stored as a long and the token as a string, each under its own decoded
                // key.
                AppUtils.setLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), userId);
                AppUtils.setString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), authToken);
                delegate.onStop();
            }
        });
    }

    /**
     * The requested state is logged before the null check, so a dropped request still appears in
     * the log.
     */
    public static void setDataCollection(boolean enabled) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + enabled);
        AnalyticsDelegate delegate = AnalyticsLogger.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        delegate.setEnabled(enabled);
    }

    /**
     * Unlike onPause, a missing delegate here is ignored without an error log.
     */
    private static void onResume() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        AnalyticsDelegate delegate = AnalyticsLogger.delegate;
        if (delegate != null) {
            delegate.onResume();
        }
    }

    private static void onPause() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        AnalyticsDelegate delegate = AnalyticsLogger.delegate;
        if (delegate == null) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        delegate.onPause();
    }
}
