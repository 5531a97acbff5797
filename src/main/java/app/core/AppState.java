/*
 * Mutable static fields shared process-wide; BillingManager reads the activity and billing
 * listener.
 */
package app.core;

import android.app.Activity;

public class AppState {
    public static String appTag = "";
    public static Activity currentActivity = null;
    public static BillingListener callback = null;
}
