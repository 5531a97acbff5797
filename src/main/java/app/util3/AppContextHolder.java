/*
 * Holds one application-wide Context in a static field; getContext returns null until init runs.
 */
package app.util3;

import android.content.Context;

public class AppContextHolder {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static void init(Context context) {
        AppContextHolder.context = context;
    }

}
