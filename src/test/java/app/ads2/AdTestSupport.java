/*
 * Shared set-up for the ad tests. prepare sets every static switch, recorded collection and
 * private manager field back to its starting value, then points the context holders at the
 * Application, builds a fresh Activity, runs initMediation and sets the three unit ids, in that
 * order. start adds a FrameLayout as content view and attaches it through ActivityTracker, whose
 * callback is a proxy that logs each call into events. The reflective get and set reach private
 * fields so tests can reset or inspect the singletons.
 */
package app.ads2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import analytics.core.RemoteConfigManager;
import app.core.AppUtils;
import app.util3.MainHandlerHolder;

import com.applovin.mediation.ads.StandInAd;
import com.appsflyer.ad.mediation.misc.MediationMiscSdk;
import com.appsflyer.AppSwitches;
import com.appsflyer.ContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import js.ActivityTracker;
import js.TrackingCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import topon.TopOnRewardedAd;

/**
 * Starts the ad part as the program does (initMediation, unit ids, then the Activity with its
 * banner container) and puts back first what the process-static ad managers keep.
 */
public final class AdTestSupport {

    /** What EventTracker's delegate heard, as "method:placement". */
    public static final List<String> events = new ArrayList<>();
    /**
     * Replaced by each prepare with a new Activity; a test may also replace it before attach so
     * that later ad views go to another Activity.
     */
    public static Activity activity;

    private AdTestSupport() {
    }

    /** Starts with a FrameLayout as content and banner container; a null unit id leaves that kind unset. */
    public static FrameLayout start(String rewardedUnit, String interstitialUnit, String bannerUnit) throws Exception {
        prepare(rewardedUnit, interstitialUnit, bannerUnit);
        // The container also serves as the content view, so it is already in the Activity's window
        // when attach hands it to the tracker.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        attach(container);
        return container;
    }

    /** Resets, makes the Activity, runs initMediation and sets the unit ids. */
    public static void prepare(String rewardedUnit, String interstitialUnit, String bannerUnit) throws Exception {
        // These statics and the singletons' fields outlive a single test, so each is set back
        // before anything below reads it.
        StandInAd.failLoads = false;
        StandInAd.networkName = "StandIn";
        StandInAd.revenue = 0;
        StandInAd.userClicks = false;
        TopOnRewardedAd.failLoads = false;
        AppSwitches.miscMediation = true;
        AppSwitches.alternateMode = false;
        ContextHolder.adsEnabled = true;
        MediationMiscSdk.activity = null;
        MediationMiscSdk.sdkPriority = null;
        MediationMiscSdk.iconsReady.clear();
        MediationMiscSdk.iconsShown.clear();
        MediationMiscSdk.interactivesOpened.clear();
        set(AdManagerHolder.getInstance(), "configApplied", false);
        set(MaxRewardedVideo.getInstance(), "rewardedAd", null);
        set(MaxRewardedVideo.getInstance(), "retryAttempt", 0);
        set(InterstitialAdManager.getInstance(), "adLoader", null);
        set(InterstitialAdManager.getInstance(), "lastShownTime", 0L);
        set(InterstitialAdManager.getInstance(), "retryAttempt", 0);
        set(BannerAdManager.class, "bannerAd", null);
        set(BannerAdManager.getInstance(), "loadFailed", false);
        set(RemoteConfigManager.getInstance(), "settings", null);
        // Cleared before the Activity is built and attached, so events holds only callbacks made
        // during this test.
        events.clear();
        set(AppUtils.class, "prefs", null); // cached across tests; this test's prefs are new

        // The context and main handler holders get this test's Application before initMediation
        // below puts the managers to work.
        ContextHolder.init(RuntimeEnvironment.getApplication());
        MainHandlerHolder.init(RuntimeEnvironment.getApplication());
        // setup() takes the Activity through create, start and resume, so it is visible when a
        // later attach adds views to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdManagerHolder.getInstance().initMediation(RuntimeEnvironment.getApplication(), Collections.emptyMap());
        // A null id is passed on as an empty string, never as null.
        MaxRewardedVideo.getInstance().setAdUnitId(rewardedUnit == null ? "" : rewardedUnit);
        InterstitialAdManager.getInstance().setAdUnitId(interstitialUnit == null ? "" : interstitialUnit);
        BannerAdManager.getInstance().setAdUnitId(bannerUnit == null ? "" : bannerUnit);
    }

    /** The launcher's call: the tracker sets EventTracker's delegate and runs initWithActivity. */
    public static void attach(ViewGroup container) {
        // A dynamic proxy answers every TrackingCallback method, so any method the interface
        // declares is recorded without changes here.
        TrackingCallback recorder = (TrackingCallback) Proxy.newProxyInstance(TrackingCallback.class.getClassLoader(),
                new Class<?>[]{TrackingCallback.class}, (proxy, method, args) -> {
                    // Only the first argument is logged: a call with "level1" becomes
                    // "onTrackEvent:level1", and a call without arguments becomes "onRefresh:".
                    events.add(method.getName() + ":" + (args == null ? "" : args[0]));
                    // Methods returning boolean answer true so the caller carries on; every other
                    // method returns null.
                    return method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                });
        // Hands the tracker the same three things the launcher does: the Activity, the recorder
        // and the container the banner goes into.
        ActivityTracker.getInstance().start(activity, recorder, container);
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without advancing the clock, so delayed
        // retries stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A private field's value; a Class stands for its static field. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) throws Exception {
        // When the owner is a Class the field is static and is read with a null receiver.
        return (T) field(owner, name).get(owner instanceof Class ? null : owner);
    }

    public static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner instanceof Class ? null : owner, value);
    }

    /**
     * getDeclaredField searches only the exact class and not its superclasses, so an inherited
     * field is not found and NoSuchFieldException is thrown.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
