/*
 * Keeps one process-wide instance that records the host activity and forwards lifecycle calls to
 * the analytics manager. start must run before EventTracker.flushPending, because it installs the
 * tracking delegate and sets the initialized flag that flushPending checks. Resume and pause
 * toggle ContextHolder.inForeground, and the first resume also attaches the game starter to the
 * activity's content view.
 */
package js;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ads2.AdManagerHolder;
import app.analytics.AnalyticsManager;
import app.strings.StringDecoder;
import app.util.GameStarter;

import com.appsflyer.ContextHolder;

public class ActivityTracker {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ActivityTracker instance = new ActivityTracker();

    /**
     * Shared across all activities, so only the first resume of any activity performs the attach.
     */
    private boolean resumed = false;

    public boolean initialized = false;

    public boolean pendingStart = false;

    public Activity activity = null;

    private ActivityTracker() {}

    public static ActivityTracker getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void start(Activity activity, TrackingCallback callback, ViewGroup layout) {
        EventTracker.getInstance().setDelegate(callback);
        this.activity = activity;
        this.initialized = true;
        AdManagerHolder.getInstance().initWithActivity(activity, layout);
    }

    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        AnalyticsManager.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    public void onActivityResumed(@NonNull Activity activity) {
        ContextHolder.inForeground = true;
        Log.v(StringDecoder.decode(
                new byte[]{},
                ""),
                StringDecoder.decode(new byte[]{},
                        "") + activity.getClass().getSimpleName());
        // Attached only on the first resume.
        if (!resumed) {
            try {
                GameStarter.getInstance().attachTo(activity, activity.getWindow().getDecorView().findViewById(android.R.id.content));
            } catch (Exception ignored) {
                ignored.printStackTrace();

            }
            // Set after the catch as well, so a failed attach is not retried on later resumes.
            resumed = true;
        }

        AnalyticsManager.getInstance().onActivityResumed(activity);
    }

    public void onActivityPaused(@NonNull Activity activity) {
        ContextHolder.inForeground = false;
        AnalyticsManager.getInstance().onActivityPaused(activity);
    }

    /**
     * Start, stop and result events do nothing here.
     */
    public void onActivityStarted(@NonNull Activity activity) {}

    public void onActivityStopped(@NonNull Activity activity) {}

    public void onActivityDestroyed(@NonNull Activity activity) {
        AnalyticsManager.getInstance().onActivityDestroyed(activity);
    }

    public void onActivityResult(@NonNull Activity activity, int requestCode, int resultCode, Intent data) {}

    /**
     * ResultCallback receives a key and a value, both as strings.
     */
    public interface ResultCallback {

        void onResult(String key, String value);
    }
}
