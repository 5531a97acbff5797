/*
 * Stand-in for the app's edge to its attribution service (com.appsflyer.AttributionTracker): lifecycle, tracked
 * events, revenue events, custom data and the attribution device id. There is no service beneath
 * it: it keeps what it is given where a caller or a test can read it, and has no device id until
 * one is set here.
 */
package com.appsflyer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AttributionTracker {

    /** One revenue event as the app gave it. */
    public static class Revenue {
        public final String name;
        public final double price;
        public final String currency;
        public final String orderId;

        Revenue(String name, double price, String currency, String orderId) {
            this.name = name;
            this.price = price;
            this.currency = currency;
            this.orderId = orderId;
        }
    }

    public static boolean resumed;

    public static String deviceId;

    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static final List<Revenue> revenues = Collections.synchronizedList(new ArrayList<>());

    public static volatile Map<?, ?> customData;

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    public static void trackEvent(String eventName) {
        events.add(eventName);
    }

    public static void trackRevenue(String name, double price, String currency, String orderId) {
        revenues.add(new Revenue(name, price, currency, orderId));
    }

    public static void setCustomData(Map<?, ?> data) {
        customData = data;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
