/*
 * Stand-in for the Adjust SDK: the advertising id it would hand out. No Adjust SDK is started
 * by the app, so there is none until one is set here.
 */
package com.adjust.sdk;

public class Adjust {

    public static String adid;

    public static String getAdid() {
        return adid;
    }
}
