package com.appsflyer;

import android.content.Context;

import app.core.PackageChecks;

/** The app's switches. */
public class c_2 {

    /** Alternate mode (the second set of config, time and billing back-ends); off normally. */
    public static boolean alternateMode = false;

    /** Misc mediation (AdFly and OKSpin icon ads, remote ad config); on normally. */
    public static boolean miscMediation = true;

    public static boolean fH() {
        return alternateMode;
    }

    public static boolean kr() {
        return miscMediation;
    }

    public static boolean U(Context context) {
        return PackageChecks.isTrustedPackage(context);
    }
}
