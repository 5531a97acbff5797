/*
 * Gives the game side flat static entry points into the ad, analytics, billing, network, locale,
 * vibration and store-link helpers. Queries such as hasRewardedVideoAd return their answer
 * directly. Each ...Async twin computes the same answer on the calling thread and passes it back
 * through ExportJavaFunction.CallBackToJS. Ad show, hide, load and open calls are wrapped in a
 * Runnable posted to ContextHolder's handler, as are vibration and MobclickAgent events, so they
 * run later on that handler's thread instead of the caller's. The only state kept in this class is
 * TAG; init also sets the pendingStart flag on ActivityTracker.
 */
package js;

import app.core.AppUtils;
import app.util.GameStarter;
import app.util.NetworkUtils;
import app.util.VibratorUtils;
import app.util.DebugUtil;
import app.analytics.AnalyticsManager;
import app.billing.PurchaseSyncManager;
import app.core.BillingBridge;
import device.AnalyticsLogger;
import app.ads2.AdManagerHolder;
import com.google.gson.reflect.TypeToken;
import app.strings.StringDecoder;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.ContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import layaair.game.browser.ExportJavaFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state: every method is static, and TAG is the only field.
 */
public class SdkBridge {

    /**
     * Tag for every message this class writes to Log, decoded once during class initialisation.
     */
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    /**
     * Returns at once. The start-up work runs no sooner than 10 ms later on the handler, and the
     * starter view is faded out before the app checks run.
     */
    public static void init(String userInfo) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Set before the task is posted, so the flag is already true by the time fadeOutAndRemove
        // and runChecks run.
        ActivityTracker.getInstance().pendingStart = true;
        // start the game and run the checks shortly after init, on the main handler
        ContextHolder.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                GameStarter.getInstance().fadeOutAndRemove();
                AppChecks.getInstance().runChecks();
            }
        }, 10);
    }

    /**
     * Forwards both values unchanged to AnalyticsLogger on the caller's thread.
     */
    public static void onLoginSuccess(String userId, String gameServer) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        AnalyticsLogger.onLoginSuccess(userId, gameServer);
    }

    //====================================== ads reward ====================================
    public static boolean hasRewardedVideoAd(String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Answered on the caller's thread without posting, so the result is the ad state at the
        // moment of the call.
        return AdManagerHolder.getInstance().hasRewardedVideo(placementID);
    }

    /**
     * Asks AdManagerHolder the same question as hasRewardedVideoAd, but delivers the boolean to
     * jSCallBack instead of returning it.
     */
    public static void hasRewardedVideoAdAsync(final Object jSCallBack, final String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        boolean result = AdManagerHolder.getInstance().hasRewardedVideo(placementID);
        // CallBackToJS receives the callback object, a fixed method name and the result, and runs
        // before this method returns.
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    /**
     * Only queues the show request, so it returns before the ad appears and reports nothing back
     * from here.
     */
    public static void showRewardedVideoAd(final String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().showRewardedVideo(placementID);
            }
        });
    }

    //====================================== ads interstitial ====================================
    public static boolean hasInterstitialAd(String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        return AdManagerHolder.getInstance().hasInterstitialAd(placementID);
    }

    /**
     * Interstitial counterpart of hasRewardedVideoAdAsync, with the same synchronous check and
     * callback.
     */
    public static void hasInterstitialAdAsync(final Object jSCallBack, final String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        boolean result = AdManagerHolder.getInstance().hasInterstitialAd(placementID);
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    public static void showInterstitialAd(final String placementID) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().showInterstitialAd(placementID);
            }
        });
    }

    //====================================== ads banner ====================================
    public static void showBannerAd(final int position) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // position is passed through as given, with no range check here.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().showBannerAd(position);
            }
        });
    }

    public static void dismissBannerAd() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Uses the same handler queue as showBannerAd, so a dismiss issued right after a show runs
        // after it, in posting order.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().hideBannerAd();
            }
        });
    }


    //====================================== analytics ====================================
    public static void logEvent(String eventName) {
        // Defaults the flag to false.
        logEvent(eventName, false);
    }

    /**
     * Records each call as a count of 1 for eventName, passing firebase through to
     * AnalyticsLogger.
     */
    public static void logEvent(String eventName, boolean firebase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + firebase);
        // events with this reserved name are not forwarded
        if (StringDecoder.decode(new byte[]{}, "").equals(eventName)) {
            return;
        }
        // A null eventName also reaches this call, because equals is called on the constant and
        // not on eventName.
        AnalyticsLogger.sendCountEvent(eventName, 1, firebase);
    }

    public static void logEventStatus(String eventName, String status) {
        // Defaults the flag to false.
        logEventStatus(eventName, status, false);
    }

    /**
     * Follows the same reserved-name rule as logEvent, and sends status as the event's label.
     */
    public static void logEventStatus(String eventName, String status, boolean firebase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + status + StringDecoder.decode(new byte[]{}, "") + firebase);
        if (StringDecoder.decode(new byte[]{}, "").equals(eventName)) {
            return;
        }
        // As in logEvent, only the reserved name is stopped here; null and any other name are
        // sent.
        AnalyticsLogger.sendLabelEvent(eventName, status, firebase);
    }

    public static void logEventNormal(String eventName, String responseDescription) {
        // Defaults the flag to false.
        logEventNormal(eventName, responseDescription, false);
    }

    /**
     * Takes the parameters as a JSON object string and turns it into a map before sending.
     */
    public static void logEventNormal(String eventName, String responseDescription, boolean firebase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + firebase);
        // Null or empty input is logged as an error and no event is sent.
        if (TextUtils.isEmpty(responseDescription)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        try {
            // The TypeToken makes the JSON parse into a HashMap keyed by field name. JsonHelper
            // decides the types of the nested values.
            Map<String, Object> paramMap = com.appsflyer.JsonHelper.getInstance().fromJson(responseDescription, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            AnalyticsLogger.sendMapEventWithFlag(eventName, paramMap, firebase);
        } catch (Exception e) {
            // On a parse failure the trace is printed and the event is dropped. Nothing is
            // returned or thrown to the caller.
            e.printStackTrace();
        }


    }

    public static void logEventNormal(String eventName, Map<String, Object> paramMap) {
        // Defaults the flag to false.
        logEventNormal(eventName, paramMap, false);
    }

    public static void logEventNormal(String eventName, Map<String, Object> paramMap, boolean firebase) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + eventName + StringDecoder.decode(new byte[]{}, "") + firebase);
        // paramMap is passed on as given; this overload does no null or empty check.
        AnalyticsLogger.sendMapEventWithFlag(eventName, paramMap, firebase);
    }

    public static void setLogDebug(boolean bEnable) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + bEnable);
    }

    // app 报错上传
    public static void reportError(String error) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Forwards the error text synchronously on the caller's thread.
        com.appsflyer.ErrorReporter.reportError(error);
    }

    //====================================== umeng ep ====================================
    public static void onEvent(String eventId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // eventId is read inside the Runnable, so the event is recorded later on the handler
        // thread with the value captured now.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(ContextHolder.getAppContext(), eventId);
            }
        });
    }

    public static void onEvent(String eventId, String value) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Same as the one-argument form, with value passed along as the event's label.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                MobclickAgent.onEvent(ContextHolder.getAppContext(), eventId, value);
            }
        });
    }

    public static void onEventMap(String eventId, final String paramMapJson) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The JSON is parsed on the caller's thread before anything is posted. If jsonToMap
        // returns null, no event is sent and no error is logged.
        final Map<String, String> paramMap = AppUtils.jsonToMap(paramMapJson);
        if (paramMap != null) {
            ContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(ContextHolder.getAppContext(), eventId, paramMap);
                }
            });
        }
    }

    public static void onEventMap(String eventId, final Map<String, String> paramMap) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // A null map is skipped silently; any other map, even an empty one, is posted.
        if (paramMap != null) {
            ContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEvent(ContextHolder.getAppContext(), eventId, paramMap);
                }
            });
        }
    }

    public static void onEventValue(String eventId, String paramMapJson, int duration) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Unlike onEventMap, unparseable or null JSON does not drop the event: it becomes an empty
        // map, so the event still goes out with its duration.
        Map<String, String> paramMap = AppUtils.jsonToMap(paramMapJson);
        if (paramMap == null) {
            paramMap = new HashMap<>();
        }
        // Delegates to the map overload, which does the posting.
        onEventValue(eventId, paramMap, duration);
    }

    public static void onEventValue(final String eventId, final Map<String, String> paramMap, final int duration) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Null only reaches here from direct callers; the JSON overload always passes a map.
        if (paramMap != null) {
            ContextHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    MobclickAgent.onEventValue(ContextHolder.getAppContext(), eventId, paramMap, duration);
                }
            });
        }

    }

    public static void gameLog(String msg) {
        // Writes msg as given, at verbose level and under TAG.
        Log.v(TAG, msg);
    }

    //======================================== Billing ====================================
    public static boolean isBillingInitSuccess() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reads the current init state synchronously; this method neither waits for nor starts
        // initialisation.
        return PurchaseSyncManager.getInstance().isBillingInitSuccess();
    }

    public static void isBillingInitSuccessAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Same check as isBillingInitSuccess, with the boolean returned through jSCallBack.
        boolean result = PurchaseSyncManager.getInstance().isBillingInitSuccess();
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    public static void launchBillingFlow(final String productId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + productId);
        // Called directly on the caller's thread, not posted, so BillingBridge must cope with
        // whatever thread the game calls from.
        BillingBridge.launchBillingFlow(productId);
    }

    public static void consumeBillingIapPurchase(final String purchaseToken) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + purchaseToken);
        // The token is logged in full before PurchaseSyncManager consumes it.
        PurchaseSyncManager.getInstance().consumeBillingIapPurchase(purchaseToken);
    }

    //===============================判断网络是否可用 ====================================
    public static boolean isNetworkAvailable() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Checked against the application context at call time; the answer is not cached.
        return NetworkUtils.isNetworkConnected(ContextHolder.getAppContext());
    }

    public static void isNetworkAvailableAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Same check as isNetworkAvailable, with the result returned through jSCallBack.
        boolean isAvailable = NetworkUtils.isNetworkConnected(ContextHolder.getAppContext());
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), isAvailable);
    }

    /**
     * Gives the app's resource locale, trimmed to at most two parts. Each step before and after
     * the trimming is logged.
     */
    public static String countryLanguageCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        // Locale.toString yields language, country and variant joined by underscores, with empty
        // parts left out.
        String language = ContextHolder.getAppContext().getResources().getConfiguration().locale.toString();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + language);

        if (!TextUtils.isEmpty(language)) {
            // String.replace matches its target literally, but split treats its argument as a
            // regular expression.
            language = language.replace(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
            String[] all = language.split(StringDecoder.decode(new byte[]{}, ""));
            // Only a value that splits into three or more parts is changed. For parts A, B and C
            // the result is A, the fixed separator, then B, and the rest is dropped. One or two
            // parts are returned as they stand after the replacement.
            if (all.length > 2) {
                language = all[0] + StringDecoder.decode(new byte[]{}, "") + all[1];
            }
        }

        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + language);
        return language;
    }

    public static void countryLanguageCodeAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reuses countryLanguageCode, so its logging and trimming happen here too before the
        // callback.
        String result = countryLanguageCode();
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    public static String countryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reads the JVM default locale, not the resources configuration that countryLanguageCode
        // uses, so the two can differ if the app changes its locale.
        String result = Locale.getDefault().getCountry();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);
        return result;
    }

    public static void countryCodeAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Reuses countryCode and sends its result through jSCallBack.
        String result = countryCode();
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    // ip 所在国家码
    public static String ipCountryCode() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Returns whatever AnalyticsManager.getVersion gives, after logging it.
        String result = AnalyticsManager.getInstance().getVersion();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);
        return result;
    }

    public static void ipCountryCodeAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Calls getVersion directly, without the extra log of the synchronous form.
        String result = AnalyticsManager.getInstance().getVersion();
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    // 获取服务器的时间
    public static float serverTimeMillis() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // The value is widened to float, which holds 24 significant bits, so large millisecond
        // counts come back rounded.
        return AnalyticsManager.getInstance().getServerTime();
    }

    // 获取服务器的时间
    public static long serverTimeMillisLong() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Same source as serverTimeMillis, returned without the float rounding.
        return AnalyticsManager.getInstance().getServerTime();
    }

    // 获取服务器的时间
    public static void serverTimeMillisAsync(final Object jSCallBack) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Stored as a long before the callback, so jSCallBack gets the unrounded value.
        long result = AnalyticsManager.getInstance().getServerTime();
        ExportJavaFunction.CallBackToJS(jSCallBack, StringDecoder.decode(new byte[]{}, ""), result);
    }

    // 开启测试弹板
    public static void showMediationDebugger() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Needs the activity ActivityTracker holds. Any exception, including one from a
            // missing activity, is printed and swallowed.
            com.appsflyer.AdSdk.showMediationDebugger(ActivityTracker.getInstance().activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //====================================== 震动 ========================================
    public static void vibrateOneShot(final int milliseconds, final int amplitude) {
        // Duration and amplitude are passed through unchecked; VibratorUtils decides how they are
        // applied.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                VibratorUtils.vibrateOnce(ContextHolder.getAppContext(), milliseconds, amplitude);
            }
        });
    }

    public static void vibrateWaveform(final String timingsJson, final int repeat) {
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // timingsJson goes to VibratorUtils as text; parsing and the meaning of repeat
                // belong to it.
                VibratorUtils.vibratePatternFromJson(ContextHolder.getAppContext(), timingsJson, repeat);
            }
        });
    }

    public static void vibrateCancel() {
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted like the other vibration calls, so a cancel runs after any vibration
                // already queued.
                VibratorUtils.cancelVibration(ContextHolder.getAppContext());
            }
        });
    }

    //=================================================================================================
    public static void pMaxGetConfig(String intervalsJson) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Starts empty, so a parse failure still leads to setLevels with whatever was collected
        // before it.
        List<Integer> tmpIntervals = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(intervalsJson);
            // Throws if the input is not a JSON object or lacks an array under the fixed key. The
            // list then stays empty.
            JSONArray jsonArray = jsonObject.getJSONArray(StringDecoder.decode(new byte[]{80, 93, 95, 83, 61, 8, 87, 65}, ""));
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each element is cast to Integer. Android's org.json parses whole numbers within
                // int range as Integer, but larger ones as Long and decimals as Double. For an
                // array like 30, 60, 1.5 the cast fails on the third element and the list keeps 30
                // and 60.
                tmpIntervals.add((Integer) jsonArray.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called even after a failure, so a partial or empty list replaces whatever levels
        // AnalyticsManager held before.
        AnalyticsManager.getInstance().setLevels(tmpIntervals);
    }

    public static void pMaxCreate(int milliseconds, final String appId, final String eventValue) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));

        try {
            // Arguments are passed through unchanged; any exception is printed and not surfaced to
            // the caller.
            AnalyticsManager.getInstance().pMaxCreate(milliseconds, appId, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stuffCreate(int milliseconds, final String eventValue) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        try {
            // Forwards the delay and value to sendEventLabel, catching and printing any exception.
            AnalyticsManager.getInstance().sendEventLabel(milliseconds, eventValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void restorePurchases() {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // Delegates to AnalyticsManager.flushEvents, synchronously on the caller's thread.
        AnalyticsManager.getInstance().flushEvents();
    }

    public static void orderHistory(String val) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // val is stored with AnalyticsManager.setUserId. This is the one method here that calls
        // it, and openAppInPlay later reads getUserId.
        AnalyticsManager.getInstance().setUserId(val);
    }

    public static void updateOrderState(String val) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        // val is passed to AnalyticsManager.setUserName.
        AnalyticsManager.getInstance().setUserName(val);
    }

    public static void openAppInPlay(final String val) {
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // fall back to this app's own package when none is given
                String packageName = TextUtils.isEmpty(val) ? DebugUtil.getPackageName(ContextHolder.getAppContext()) : val;
                // The package lookup and the deep link both run on the handler thread. They need
                // the activity held by ActivityTracker and pass AnalyticsManager's user id along.
                AppUtils.openDeepLink(ActivityTracker.getInstance().activity, packageName, AnalyticsManager.getInstance().getUserId());
            }
        });

    }

    public static boolean getEnableFunc(String val) {
        // A direct synchronous lookup; unlike most methods here it does not log.
        return AnalyticsManager.getInstance().getEnableFunc(val);
    }


    //===================================== AdFly ====================================================
    public static void adFlyShowIconAd(final String placementId, final int width, final int height, final int left, final int top, final boolean hasImage) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // Size, position and image flag are captured now and applied on the handler thread,
        // unchecked here.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().adFlyShowIconAd(placementId, width, height, left, top, hasImage);
            }
        });
    }

    public static void adFlyHideIconAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);

        // Posted after any queued show for the same placement, so hide requests take effect in the
        // order they were issued.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().adFlyHideIconAd(placementId);
            }
        });
    }

    //===================================== Okspin ====================================================
    public static void okSpinLoadIconAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        // Only queues the load; okSpinIsIconReady is the way to poll for the result.
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                AdManagerHolder.getInstance().okSpinLoadIconAd(placementId);
            }
        });
    }

    public static boolean okSpinIsIconReady(final String placementImplId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementImplId);
        // Read synchronously and logged before being returned, so the log shows each answer given.
        boolean result = AdManagerHolder.getInstance().okSpinIsIconReady(placementImplId);
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + result);
        return result;
    }

    public static void okSpinShowIconAd(final String placementId, final int width, final int height, final int left, final int top) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);

        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Geometry is passed through as given, with no bounds checking in this class.
                AdManagerHolder.getInstance().okSpinShowIconAd(placementId, width, height, left, top);
            }
        });
    }

    public static void okSpinHideIconAd(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Posted on the same queue as the show, keeping show and hide in call order.
                AdManagerHolder.getInstance().okSpinHideIconAd(placementId);
            }
        });
    }

    public static boolean okSpinIsInteractiveReady(final String placementImplId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementImplId);
        // Synchronous readiness check; unlike okSpinIsIconReady the result is not logged.
        return AdManagerHolder.getInstance().okSpinIsInteractiveReady(placementImplId);
    }

    public static void okSpinOpenInteractive(final String placementId) {
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + placementId);
        ContextHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Only queues the open request; nothing reports back whether the interactive view
                // opened.
                AdManagerHolder.getInstance().okSpinOpenInteractive(placementId);
            }
        });
    }

}
