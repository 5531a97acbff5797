/*
 * Debug-only logging gated by a static flag that starts false. Both log methods write at debug
 * level and print nothing until setDebug(true) is called.
 */
package app.util;

import android.util.Log;

public class Logger {

    private static boolean debugEnabled = false;

    public static void setDebug(boolean debug) {
        debugEnabled = debug;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public static void logVerbose(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

}
