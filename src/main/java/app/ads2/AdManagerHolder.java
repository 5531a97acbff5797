/*
 * Coordinates the app's rewarded, interstitial and banner ads through one eagerly created
 * instance. It initializes the ad managers, installs listeners that forward ad lifecycle callbacks
 * to EventTracker and analytics, and applies a remote ad configuration once. A rewarded request
 * falls back to an interstitial when no rewarded ad is ready. The shared interstitialPending flag
 * tells the interstitial listener to report that fallback like a rewarded view. Listeners are
 * installed only in initWithActivity, and every MediationMiscSdk call is gated by
 * AppSwitches.isMiscMediation.
 */
package app.ads2;

import app.analytics.AnalyticsManager;
import app.ads.AdListener;
import app.ads.FrequencyCapper;
import model.SettingsResponse;
import js.EventTracker;
import com.google.gson.reflect.TypeToken;
import app.strings.StringDecoder;
import app.core.AppUtils;
import app.util.Logger;
import device.AnalyticsLogger;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.ad.mediation.misc.MediationMiscSdk;
import com.appsflyer.AppSwitches;
import app.core.DebugLog;
import com.appsflyer.JsonHelper;
import com.appsflyer.AdSdk;
import com.appsflyer.ContextHolder;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告管理器持有者
 *
 */
public class AdManagerHolder {

    /**
     * Eager singleton built at class load; the private constructor keeps it the only instance.
     */
    private static final AdManagerHolder instance = new AdManagerHolder();

    /**
     * Set only after a non-empty placement list reaches RewardedVideoManager. Once it is true,
     * both applyConfigJson and applyAdConfig return at once, so the first placement config wins. A
     * config carrying only priorities leaves it false and can be applied again.
     */
    private boolean configApplied = false;
    /**
     * True while a rewarded request is being served by an interstitial. showRewardedVideo sets it,
     * only showInterstitialAd clears it, and the interstitial listener reads it to add
     * rewarded-style reporting.
     */
    private boolean interstitialPending = false;

    private static String TAG = "";
    static {
        // Decoded once in the static initializer, before any logging call uses it.
        TAG = StringDecoder.xorToString(new byte[] {  }, "");
    }

    private AdManagerHolder() {
    }

    public static AdManagerHolder getInstance() {
        return instance;
    }

    /**
     * Builds an event holding a fixed key/value pair and a nested data object with the type, plus
     * the action only when it is non-empty, then hands the event to AnalyticsLogger. A null or
     * empty action just omits that field. Any exception is printed and swallowed, so a reporting
     * failure never reaches the ad flow.
     */
    private void reportEvent(String type, String action) {
        try {
            JSONObject event = new JSONObject();

            JSONObject data = new JSONObject();
            data.put(StringDecoder.xorToString(new byte[] {  }, ""), type);
            if (!TextUtils.isEmpty(action)) {
                data.put(StringDecoder.xorToString(new byte[] {  }, ""), action);
            }

            event.put(StringDecoder.xorToString(new byte[] {  }, ""), StringDecoder.xorToString(new byte[] {  }, ""));
            event.put(StringDecoder.xorToString(new byte[] {  }, ""), data);

            AnalyticsLogger.logJsonEvent(StringDecoder.xorToString(new byte[] {  }, ""), event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the rewarded manager unconditionally. The mediation SDK gets the attribution
     * data and the current ads-enabled flag, but only when the switch is on.
     */
    public void initMediation(Application application, Map<String, String> attributionData) {
        RewardedVideoManager.getInstance().init();
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.init(application, attributionData, ContextHolder.isAdsEnabled());
        }
    }

    public void applyConfigJson(String configJson) {

        Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
        DebugLog.v(TAG, StringDecoder.xorToString(new byte[] {  }, "") + configJson);

        // Null or empty input is dropped before parsing; the two log lines above still run for it.
        if (TextUtils.isEmpty(configJson)) return;
        if (configApplied) {
            return;
        }

        try {

            // Malformed JSON throws here and is caught below, leaving configApplied unchanged.
            JSONObject configJsonObj = new JSONObject(configJson);

            if (!AppSwitches.isMiscMediation()) {
                return;
            }

            // Both keys must be present even if only one section is non-empty; a config missing
            // either key is ignored entirely.
            if (
                    !configJsonObj.has(StringDecoder.xorToString(new byte[] {  }, ""))
                    || !configJsonObj.has(StringDecoder.xorToString(new byte[] {  }, ""))
            ) {
                return;
            }

            // optJSONArray yields null when a key holds a non-array value, and the null checks
            // below treat that like an empty section.
            JSONArray adPlacement = configJsonObj.optJSONArray(StringDecoder.xorToString(new byte[] {  }, ""));
            JSONArray adPriority = configJsonObj.optJSONArray(StringDecoder.xorToString(new byte[] {  }, ""));

            // 更新广告配置
            if (adPlacement != null && adPlacement.length() > 0) {
                Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
                // Only the placement section marks the config as applied; the priority section
                // below does not.
                RewardedVideoManager.getInstance().loadFromJson(adPlacement);
                configApplied = true;
            }

            // 更新 SDK 优先级
            if (adPriority != null && adPriority.length() > 0) {
                Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
                MediationMiscSdk.setSdkPriority(adPriority);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Typed counterpart of applyConfigJson, taking AdUnitConfig lists keyed by section. It checks
     * configApplied before anything else, so an earlier JSON or map config blocks it.
     */
    public void applyAdConfig(Map<String, List<SettingsResponse.AdUnitConfig>> adConfig) {
        Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));

        if (configApplied) {
            return;
        }

        try {

            // A null or empty map returns here, inside the try, with nothing logged beyond the
            // entry line.
            if (null == adConfig || adConfig.isEmpty()) {
                return;
            }

            if (!AppSwitches.isMiscMediation()) {
                return;
            }

            List<SettingsResponse.AdUnitConfig> adPlacement = adConfig.get(StringDecoder.xorToString(new byte[] {  }, ""));
            List<SettingsResponse.AdUnitConfig> adPriority = adConfig.get(StringDecoder.xorToString(new byte[] {  }, ""));

            // 更新广告配置
            if (adPlacement != null && adPlacement.size() > 0) {
                // Round-trips the typed list through JSON to turn each AdUnitConfig into a generic
                // map, the form loadFromMaps takes. The anonymous TypeToken subclass carries the
                // List<Map<String, Object>> type past erasure.
                String placementJson = JsonHelper.getInstance().toJson(adPlacement);
                Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
                Logger.logVerbose(TAG, StringDecoder.xorToString(new byte[] {  }, "") + placementJson);
                List<Map<String, Object>> placementList = JsonHelper.getInstance().fromJson(placementJson, new TypeToken<List<Map<String, Object>>>() {}.getType());
                RewardedVideoManager.getInstance().loadFromMaps(placementList);
                configApplied = true;
            }

            // 更新 SDK 优先级
            if (adPriority != null && adPriority.size() > 0) {
                String priorityJson = JsonHelper.getInstance().toJson(adPriority);
                Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
                Logger.logVerbose(TAG, StringDecoder.xorToString(new byte[] {  }, "") + priorityJson);
                // Same conversion for the priority list before it reaches the mediation SDK.
                List<Map<String, Object>> priorityList = JsonHelper.getInstance().fromJson(priorityJson, new TypeToken<List<Map<String, Object>>>() {}.getType());
                MediationMiscSdk.setSdkPriority(priorityList);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * AdSdk.init runs before the three listener setups. The interstitial setup also starts its
     * first load, and the banner setup receives bannerContainer.
     */
    public void initWithActivity(Activity activity, ViewGroup bannerContainer) {
        AdSdk.init(activity);

        // 设置 SDK 回调
        setupRewardedListeners(activity);
        setupInterstitialListeners(activity);
        setupBannerListeners(activity, bannerContainer);

        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.init(activity);
        }
    }

    public boolean hasRewardedVideo(String placement) {
        // Counts a ready interstitial as available too, matching the fallback in
        // showRewardedVideo. Example: no rewarded ad but a loaded interstitial for the placement
        // returns true.
        return RewardedVideoManager.getInstance().hasRewardedVideo(placement) || hasInterstitialAd(placement);
    }

    public void showRewardedVideo(String placement) {
        // Reported before the availability check, so it is logged even when no ad ends up showing.
        reportEvent(StringDecoder.xorToString(new byte[] {  }, ""), null);
        if (RewardedVideoManager.getInstance().hasRewardedVideo(placement)) {
            RewardedVideoManager.getInstance().showRewardedVideo(placement);
        } else {
            // The fallback calls the interstitial manager directly, bypassing the sampling and
            // cooldown checks in showInterstitialAd. The flag makes the interstitial listener
            // report this view as a rewarded one.
            interstitialPending = true;
            InterstitialAdManager.getInstance().showInterstitialAd(placement);
        }
    }

    public boolean hasInterstitialAd(String placement) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(placement);
    }

    public void showInterstitialAd(String placement) {
        // Clears the fallback flag first, so a plain interstitial is not reported as rewarded,
        // even when the show is skipped below.
        interstitialPending = false;
        // When AppUtils.shouldSample rejects the AnalyticsManager threshold, the request ends here
        // with only a log line.
        if (!AppUtils.shouldSample(AnalyticsManager.getInstance().getThreshold())) {
            Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
            return;
        }
        // Cooldown: the getSampleRate value is treated as seconds against millisecond timestamps.
        // Example: a value of 30 gives 30000 ms. An interstitial last shown 12000 ms ago is then
        // skipped, while one shown 45000 ms ago proceeds.
        if (new Date().getTime() - InterstitialAdManager.getInstance().getLastShownTime() < AnalyticsManager.getInstance().getSampleRate() * 1000.0F) {
            Log.v(TAG, StringDecoder.xorToString(new byte[] {  }, ""));
            return;
        }
        InterstitialAdManager.getInstance().showInterstitialAd(placement);
    }

    public void showBannerAd(int maxBannerVisibleTime) {
        BannerAdManager.getInstance().showBannerAd(maxBannerVisibleTime);
    }

    public void hideBannerAd() {
        BannerAdManager.getInstance().recycleBanner();
    }

    private void setupRewardedListeners(Activity activity) {
        // MaxRewardedVideo is initialized with the activity before the listener is registered. The
        // listener turns rewarded callbacks into analytics events and EventTracker calls keyed by
        // each ad source's placement.
        MaxRewardedVideo.getInstance().initialize(activity);
        RewardedVideoManager.getInstance().setListener(new AdListener() {
            @Override
            public void onAdDisplayed(FrequencyCapper adSource) {
                reportEvent(StringDecoder.xorToString(new byte[] {  }, ""), StringDecoder.xorToString(new byte[] {  }, ""));
                EventTracker.getInstance().onTrackEvent(adSource.getPlacement());
            }

            @Override
            public void onAdRewarded(FrequencyCapper adSource) {
                reportEvent(StringDecoder.xorToString(new byte[] {  }, ""), StringDecoder.xorToString(new byte[] {  }, ""));
                EventTracker.getInstance().onUnregister(adSource.getPlacement());
            }

            @Override
            public void onAdClicked(FrequencyCapper adSource) {
                EventTracker.getInstance().onRegister(adSource.getPlacement());
            }

            @Override
            public void onAdClosed(FrequencyCapper adSource) {
                EventTracker.getInstance().onRewardedVideoAdClosed(adSource.getPlacement());
                // Closing a rewarded ad also refreshes the interstitial last-shown time. An
                // interstitial requested right after is therefore held off by the same cooldown.
                InterstitialAdManager.getInstance().updateLastShownTime();
            }
        });
    }

    private void setupInterstitialListeners(Activity activity) {
        // Registers the interstitial callbacks and only then calls load, so the listener is set
        // before any load result arrives; load results themselves are ignored.
        InterstitialAdManager.getInstance()
                .setListener(new AdCallback() {
                    @Override
                    public void onAdLoaded(String placement) {
                    }

                    @Override
                    public void onAdLoadFailed(String placement) {
                    }

                    @Override
                    public void onAdDisplayed(String placement) {
                        // The extra displayed event is sent only for a rewarded fallback;
                        // onAppOpen is forwarded for every interstitial.
                        if (interstitialPending) {
                            reportEvent(StringDecoder.xorToString(new byte[] {  }, ""), StringDecoder.xorToString(new byte[] {  }, ""));
                        }
                        EventTracker.getInstance().onAppOpen(placement);
                    }

                    @Override
                    public void onAdHidden(String placement) {
                        // For a fallback, hiding the interstitial stands in for both the rewarded
                        // and the closed callbacks of the rewarded listener. The flag stays set
                        // afterward until the next showInterstitialAd.
                        if (interstitialPending) {
                            reportEvent(StringDecoder.xorToString(new byte[] {  }, ""), StringDecoder.xorToString(new byte[] {  }, ""));
                            EventTracker.getInstance().onUnregister(placement);
                            EventTracker.getInstance().onRewardedVideoAdClosed(placement);
                        }
                        EventTracker.getInstance().onAppClose(placement);
                    }

                    @Override
                    public void onAdClicked(String placement) {
                        EventTracker.getInstance().onInterstitialAdClicked(placement);
                    }

                    @Override
                    public void onAdRewarded(String placement) {

                    }
                }).load(activity);
    }

    private void setupBannerListeners(Activity activity, ViewGroup container) {
        // Same pattern for banners: displayed, hidden and clicked callbacks go to EventTracker,
        // load and reward callbacks do nothing, and init receives the activity and container.
        BannerAdManager.getInstance()
                .setListener(new AdCallback() {

                    @Override
                    public void onAdLoaded(String placement) {

                    }

                    @Override
                    public void onAdLoadFailed(String placement) {

                    }

                    @Override
                    public void onAdDisplayed(String placement) {
                        EventTracker.getInstance().onInstallEnd(placement);
                    }

                    @Override
                    public void onAdHidden(String placement) {
                        EventTracker.getInstance().onRefresh(placement);
                    }

                    @Override
                    public void onAdClicked(String placement) {
                        EventTracker.getInstance().onInstallStart(placement);
                    }

                    @Override
                    public void onAdRewarded(String placement) {

                    }
                }).init(activity, container);
    }

    // Show AdFly Icon Ad
    public void adFlyShowIconAd(String adUnit, int iconPosition, int adWidth, int adHeight, int adsPerRefresh, boolean reportClick) {
        // Each icon and interactive helper passes straight through to the mediation SDK when the
        // switch is on, and otherwise does nothing.
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.adFlyShowIconAd(adUnit, iconPosition, adWidth, adHeight, adsPerRefresh, reportClick);
        }
    }

    // Hide AdFly Icon Ad
    public void adFlyHideIconAd(String adUnit) {
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.adFlyHideIconAd(adUnit);
        }
    }

    // OKSpin Load Icon Ad
    public void okSpinLoadIconAd(String placementId) {
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.okSpinLoadIconAd(placementId);
        }
    }

    // OKSpin Is Icon Ad Ready
    public boolean okSpinIsIconReady(String placementId) {
        if (AppSwitches.isMiscMediation()) {
            // Readiness checks return false whenever the switch is off, without asking the SDK.
            return MediationMiscSdk.okSpinIsIconReady(placementId);
        }
        return false;
    }

    // OKSpin Show Icon Ad
    public void okSpinShowIconAd(String placementId, int position, int x, int y, int iconSize) {
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.okSpinShowIconAd(placementId, position, x, y, iconSize);
        }
    }

    // OKSpin Hide Icon Ad
    public void okSpinHideIconAd(String placementId) {
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.okSpinHideIconAd(placementId);
        }
    }

    // OKSpin Is Interactive Ready
    public boolean okSpinIsInteractiveReady(String placementId) {
        if (AppSwitches.isMiscMediation()) {
            return MediationMiscSdk.okSpinIsInteractiveReady(placementId);
        }
        return false;
    }

    // OKSpin Open Interactive
    public void okSpinOpenInteractive(String placementId) {
        if (AppSwitches.isMiscMediation()) {
            MediationMiscSdk.okSpinOpenInteractive(placementId);
        }
    }

}
