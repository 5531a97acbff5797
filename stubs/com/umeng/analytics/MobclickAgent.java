/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent): it keeps each event it is given in
 * memory, in the order given, where a caller or a test can read it. Nothing is sent.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One event as the app gave it. */
    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> params;
        public final int value;

        Event(String id, String label, Map<String, String> params, int value) {
            this.id = id;
            this.label = label;
            this.params = params;
            this.value = value;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * The context is ignored in this stub; Umeng's agent uses it to store and send events.
     */
    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, null, 0));
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Event(eventId, label, null, 0));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
        events.add(new Event(eventId, null, params, 0));
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> params, int value) {
        events.add(new Event(eventId, null, params, value));
    }
}
