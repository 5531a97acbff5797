/*
 * Forwards debug, verbose and error messages to Android's Log only while a static switch is on;
 * the switch starts on, and setDebug changes it for every caller.
 */
package app.core;

import android.util.Log;

public class DebugLog {
    private static boolean DEBUG = true;

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    public static void d(String tag, String info) {
        if (!DEBUG) return;
        Log.d(tag, info);
    }

    public static void v(String tag, String info) {
        if (!DEBUG) return;
        Log.v(tag, info);
    }

    public static void e(String tag, String info) {
        if (!DEBUG) return;
        Log.e(tag, info);
    }
}
