/*
 * Stand-in for the app's edge to its ad SDK (com.appsflyer.AdSdk): SDK start-up with an Activity,
 * the lifecycle forwarding and the mediation debugger. There is no SDK beneath it: it keeps what it
 * is given where a caller or a test can read it.
 */
package com.appsflyer;

import android.app.Activity;

public class AdSdk {

    /** The Activity the ad SDK was started with. */
    public static Activity started;

    /** The Activity in front, or null once it paused. */
    public static Activity resumed;

    /** The Activity the mediation debugger was last opened on. */
    public static Activity debuggerOpenedOn;

    public static void init(Activity activity) {
        started = activity;
    }

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    public static void showMediationDebugger(Activity activity) {
        debuggerOpenedOn = activity;
    }
}
