package com.appsflyer;

import android.content.Context;

import app.core.PackageChecks;

/** The app's switches. */
public class AppSwitches {

    /** Alternate mode (the second set of config, time and billing back-ends); off normally. */
    public static boolean alternateMode = false;

    /** Misc mediation (AdFly and OKSpin icon ads, remote ad config); on normally. */
    public static boolean miscMediation = true;

    /**
     * Reads the public field on each call, so a change made anywhere applies at once.
     */
    public static boolean isAlternateMode() {
        return alternateMode;
    }

    public static boolean isMiscMediation() {
        return miscMediation;
    }

    /**
     * PackageChecks decides; nothing here keeps the answer.
     */
    public static boolean isTrustedPackage(Context context) {
        return PackageChecks.isTrustedPackage(context);
    }
}
