package com.appsflyer;

import android.content.Context;

/** The app's context and main-thread handler holder, with the ads switch and the foreground flag. */
public class ContextHolder extends device.AppContext {

    /** Ads switch; on unless a build turns it off. */
    public static boolean adsEnabled = true;

    /** True while an Activity of the app is in the foreground. */
    public static boolean inForeground;

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * Read at call time, so a build or runtime change to adsEnabled applies at once.
     */
    public static boolean isAdsEnabled() {
        return adsEnabled;
    }
}
