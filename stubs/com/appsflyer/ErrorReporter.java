/*
 * Stand-in for the app's edge to its error-reporting service (com.appsflyer.ErrorReporter): lifecycle
 * forwarding and error reports. There is no service beneath it: it keeps what it is given where a
 * caller or a test can read it.
 */
package com.appsflyer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ErrorReporter {

    /** The Activity in front, or null once it paused. */
    public static Activity resumed;

    /** The errors reported, in order. */
    public static final List<String> errors = Collections.synchronizedList(new ArrayList<>());

    public static void onResume(Activity activity) {
        resumed = activity;
    }

    public static void onPause(Activity activity) {
        if (resumed == activity) {
            resumed = null;
        }
    }

    public static void reportError(String error) {
        errors.add(error);
    }
}
