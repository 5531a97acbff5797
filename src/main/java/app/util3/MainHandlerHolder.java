/*
 * Keeps a static Context set by init, and a single Handler bound to the main looper so posted work
 * runs on the UI thread. getContext returns null before init.
 */
package app.util3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 主线程 Handler 持有者
 *
 */
public class MainHandlerHolder {

    private static Context context;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return context;
    }

    public static Handler getHandler() {
        return HANDLER;
    }

    public static void init(Context context) {
        MainHandlerHolder.context = context;
    }
}
