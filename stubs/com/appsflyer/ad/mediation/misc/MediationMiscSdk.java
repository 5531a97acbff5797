/*
 * Stand-in for the "misc mediation" add-on over the AdFly icon-ad and OKSpin icon and interactive
 * ad SDKs, which takes an SDK priority list. It keeps what it is given where a caller or a test can
 * read it: init's attribution and ads switch, the Activity, the priority list, the icons on screen
 * and the interactive ads opened. An OKSpin icon loads on the main looper for a non-empty placement;
 * icons show and interactive ads are ready once the SDK has an Activity. Nothing is fetched or drawn.
 */
package com.appsflyer.ad.mediation.misc;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class MediationMiscSdk {

    public static Map<String, String> attributionData;
    public static boolean adsEnabled;
    public static Activity activity;

    /** The last priority list given (a JSONArray or a List of Maps). */
    public static Object sdkPriority;

    /** Icons on screen by ad unit or placement, with the numbers they were shown with. */
    public static final Map<String, List<Integer>> iconsShown = new HashMap<>();
    public static final Set<String> iconsReady = new HashSet<>();
    public static final List<String> interactivesOpened = new ArrayList<>();

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Application application, Map<String, String> attribution, boolean enabled) {
        attributionData = attribution;
        adsEnabled = enabled;
    }

    public static void init(Activity current) {
        activity = current;
    }

    public static void setSdkPriority(JSONArray priority) {
        sdkPriority = priority;
    }

    public static void setSdkPriority(List<Map<String, Object>> priority) {
        sdkPriority = priority;
    }

    public static void adFlyShowIconAd(String adUnit, int iconPosition, int adWidth, int adHeight, int adsPerRefresh, boolean reportClick) {
        if (activity != null && !TextUtils.isEmpty(adUnit)) {
            iconsShown.put(adUnit, Arrays.asList(iconPosition, adWidth, adHeight, adsPerRefresh, reportClick ? 1 : 0));
        }
    }

    public static void adFlyHideIconAd(String adUnit) {
        iconsShown.remove(adUnit);
    }

    public static void okSpinLoadIconAd(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            MAIN.post(() -> iconsReady.add(placementId));
        }
    }

    public static boolean okSpinIsIconReady(String placementId) {
        return iconsReady.contains(placementId);
    }

    public static void okSpinShowIconAd(String placementId, int position, int x, int y, int iconSize) {
        if (activity != null && iconsReady.contains(placementId)) {
            iconsShown.put(placementId, Arrays.asList(position, x, y, iconSize));
        }
    }

    public static void okSpinHideIconAd(String placementId) {
        iconsShown.remove(placementId);
    }

    public static boolean okSpinIsInteractiveReady(String placementId) {
        return activity != null && !TextUtils.isEmpty(placementId);
    }

    public static void okSpinOpenInteractive(String placementId) {
        if (okSpinIsInteractiveReady(placementId)) {
            interactivesOpened.add(placementId);
        }
    }
}
