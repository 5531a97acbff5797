/*
 * Wraps MobclickAgent event reporting in static helpers and adds a simple timer. startEvent
 * records a start time for each event name. A later endEvent or endEventWithLimit reports the
 * elapsed milliseconds as that event's value and then clears the entry.
 */
package app.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    /**
     * Start times in epoch milliseconds, keyed by event name. Access is guarded by synchronizing
     * on the map itself, and a repeated startEvent for the same name overwrites the earlier time.
     */
    private static final Map<String, Long> eventTimestamps = new HashMap<>();

    public static void onEvent(Context context, String event, String message) {
        MobclickAgent.onEvent(context, event, message);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEvent(Context context, String event, Map<String, String> infoMap) {
        MobclickAgent.onEvent(context, event, infoMap);
    }

    public static void onEventValue(Context context, String event, Map<String, String> infoMap, int value) {
        MobclickAgent.onEventValue(context, event, infoMap, value);
    }

    public static void startEvent(Context context, String event) {
        synchronized (eventTimestamps) {
            eventTimestamps.put(event, System.currentTimeMillis());
        }
    }

    public static long endEvent(Context context, String event) {
        // The default limit is Integer.MAX_VALUE / 1000 = 2147483 seconds, so practically any
        // positive duration is reported.
        return endEventWithLimit(context, event,  Integer.MAX_VALUE / 1000);
    }

    public static long endEventWithLimit(Context context, String event, int limit) {
        try {
            synchronized (eventTimestamps) {
                Long startTime = eventTimestamps.get(event);
                if (startTime == null) {
                    return 0;
                }
                // Example: a start 2500 ms ago gives a duration of 2500, and 2500 / 1000 = 2 is
                // below the limit, so the value 2500 is sent. Zero or negative durations are not
                // sent.
                int duration = (int) (System.currentTimeMillis() - startTime);
                if (duration > 0 && duration / 1000 < limit) {
                    onEventValue(context, event, null, duration);
                }
                // The entry is removed whether or not the value was reported, so a second endEvent
                // without a new startEvent returns 0.
                eventTimestamps.remove(event);
                return duration;
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
