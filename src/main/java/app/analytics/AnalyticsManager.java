/*
 * Routes app lifecycle callbacks, configuration reads and event tracking to one of two backend
 * sets, picked on every call by AppSwitches.isAlternateMode(). A single eagerly created instance
 * keeps the launch time, session start time and resume count that the timing methods measure
 * against. The static firstRun flag is read from storage once and then reused by every track
 * method. init hands the Application to ContextHolder, then settles the first-run flag and records
 * the launch, in that order. Counting events go to MobclickAgent and durations go to
 * Analytics.onEventValue.
 */
package app.analytics;

import app.core.AppUtils;
import app.util.Analytics;
import app.util.NetworkUtils;

import app.billing.CacheEventHandler;
import app.billing.PurchaseSyncManager;
import app.billing.ServerTimeSync;
import app.config.ConfigManager;
import app.config.IdentityStore;
import app.config.SettingsStore;
import app.core.BillingBridge;
import analytics.core.RemoteConfigManager;
import analytics.core.SessionManager;
import analytics.core.TrackingManager;
import billing.BillingManager;
import billing.BillingSyncManager;
import billing.BillingTimeSource;
import connection.SyncEvent;
import device.AnalyticsLogger;
import events2.EventBus;
import events2.EventType;
import legacy.LegacySyncManager;
import app.strings.StringDecoder;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.appsflyer.AdSdk;
import com.appsflyer.ErrorReporter;
import com.appsflyer.AttributionTracker;
import com.appsflyer.ContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsManager {

    /**
     * Built when the class loads, so the constructor's timestamps mark class load, not the call to
     * init.
     */
    private static final AnalyticsManager instance = new AnalyticsManager();
    /**
     * Null means the stored flag has not been read yet. The field is static, so one value is
     * shared by the whole process.
     */
    private static Boolean firstRun = null;

    /**
     * Reset by trackAppLaunch. trackResume measures its first-resume duration from this value.
     */
    private long launchTime;
    /**
     * Reset by trackSessionStart. If trackSessionEnd runs without a prior start, its duration
     * counts from class load.
     */
    private long sessionStartTime;
    /**
     * Incremented only by trackResume and never reset, so only the very first resume in the
     * process sees the value 1.
     */
    private int resumeCount;

    public static AnalyticsManager getInstance() {
        return instance;
    }

    private AnalyticsManager() {
        this.launchTime = System.currentTimeMillis();
        this.sessionStartTime = System.currentTimeMillis();
        this.resumeCount = 0;
    }

    /**
     * isFirstRun is called here, before the tracking methods, so the stored flag is read and
     * cleared at startup.
     */
    public void init(Application app) {
        ContextHolder.init(app);
        isFirstRun();
        trackAppLaunch();
    }

    /**
     * Evaluated fresh on each call rather than cached, so every dispatching method follows
     * whatever the switch returns at that moment.
     */
    public boolean isAlternateMode() {
        return com.appsflyer.AppSwitches.isAlternateMode();
    }

    // Reads the stored flag once per process and clears it so later launches are not first runs.
    public boolean isFirstRun() {
        if (firstRun == null) {
            // The default of true means a store with no saved value, such as a fresh install,
            // counts as a first run.
            firstRun = AppUtils.getBoolean(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), true);
            if (firstRun) {
                AppUtils.setBoolean(ContextHolder.getAppContext(),
                        StringDecoder.decode(new byte[]{}, ""), false);
            }
        }
        return firstRun;
    }

    /**
     * The alternate path registers PurchaseSyncManager listeners on the activity. The other path
     * binds the activity to BillingManager.
     */
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        if (isAlternateMode()) {
            PurchaseSyncManager.getInstance().registerListeners(activity);
        } else {
            BillingManager.getInstance().bindActivity(activity);
        }
    }

    /**
     * Each branch posts its own resume event type on the EventBus before forwarding to the SDK
     * hooks. Only the alternate branch also calls BillingBridge.onResume.
     */
    public void onActivityResumed(@NonNull Activity activity) {
        if (isAlternateMode()) {
            EventBus.getInstance().notifyListeners(EventType.ACTIVITY_RESUMED, null);
            ErrorReporter.onResume(activity);
            AttributionTracker.onResume();
            BillingBridge.onResume(activity);
            AdSdk.onResume(activity);
            PurchaseSyncManager.getInstance().onResume(activity);
        } else {
            EventBus.getInstance().notifyListeners(EventType.LOCAL_RESUMED, null);
            ErrorReporter.onResume(activity);
            AttributionTracker.onResume();
            AdSdk.onResume(activity);
            BillingManager.getInstance().onResume(activity);
        }
    }

    /**
     * Mirrors onActivityResumed with the pause event types. Neither branch calls BillingBridge
     * here.
     */
    public void onActivityPaused(@NonNull Activity activity) {
        if (isAlternateMode()) {
            EventBus.getInstance().notifyListeners(EventType.ACTIVITY_PAUSED, null);
            ErrorReporter.onPause(activity);
            AttributionTracker.onPause();
            AdSdk.onPause(activity);
            PurchaseSyncManager.getInstance().onPause(activity);
        } else {
            EventBus.getInstance().notifyListeners(EventType.LOCAL_PAUSED, null);
            ErrorReporter.onPause(activity);
            AttributionTracker.onPause();
            AdSdk.onPause(activity);
            BillingManager.getInstance().onPause(activity);
        }
    }

    /**
     * Runs the same way in both modes, because BillingBridge is called without checking the
     * switch.
     */
    public void onActivityDestroyed(@NonNull Activity activity) {
        BillingBridge.onDestroy(activity);
    }

    /**
     * The second path passes an extra decoded argument to the logger init.
     */
    public void initLogger(Application app) {
        if (isAlternateMode()) {
            AnalyticsLogger.init(app);
        } else {
            AnalyticsLogger.init(app, StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Connectivity is sampled when this method runs and sent as the event payload, so listeners
     * get true or false rather than null.
     */
    public void onNetworkChanged() {
        if (isAlternateMode()) {
            EventBus.getInstance().notifyListeners(EventType.NETWORK_CHANGED, NetworkUtils.isNetworkConnected(ContextHolder.getAppContext()));
        } else {
            EventBus.getInstance().notifyListeners(EventType.LOCAL_NETWORK_CHANGED, NetworkUtils.isNetworkConnected(ContextHolder.getAppContext()));
        }
    }

    /**
     * The alternate path asks ConfigManager to report when it is ready. The other path syncs
     * tracking.
     */
    public void flush() {
        if (isAlternateMode()) {
            ConfigManager.getInstance().reportIfReady();
        } else {
            TrackingManager.getInstance().syncTracking();
        }
    }

    public boolean isEnabled() {
        if (isAlternateMode()) {
            return ConfigManager.getInstance().isEnabled();
        } else {
            return TrackingManager.getInstance().isEnabled();
        }
    }

    public String getUserId() {
        if (isAlternateMode()) {
            return ConfigManager.getInstance().getUserId();
        } else {
            return TrackingManager.getInstance().getUserId();
        }
    }

    /**
     * In the non-alternate mode the value returned is TrackingManager's max progress, not a
     * threshold.
     */
    public float getThreshold() {
        if (isAlternateMode()) {
            return ConfigManager.getInstance().getThreshold();
        } else {
            return TrackingManager.getInstance().getMaxProgress();
        }
    }

    public float getSampleRate() {
        if (isAlternateMode()) {
            return SettingsStore.getInstance().getSampleRatio();
        } else {
            return RemoteConfigManager.getInstance().getSampleRate();
        }
    }

    public String getVersion() {
        if (isAlternateMode()) {
            return IdentityStore.getInstance().getToken();
        } else {
            return SessionManager.getInstance().getUserUid();
        }
    }

    /**
     * Returns whichever backend's server time matches the current mode, so results can come from
     * different clocks if the switch changes.
     */
    public long getServerTime() {
        if (isAlternateMode()) {
            return ServerTimeSync.getInstance().getServerTime();
        } else {
            return BillingTimeSource.getInstance().getServerTime();
        }
    }

    /**
     * The list goes straight to requestRemoveIds on the selected backend.
     */
    public void setLevels(List<Integer> data) {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().requestRemoveIds(data);
        } else {
            BillingSyncManager.getInstance().requestRemoveIds(data);
        }
    }

    /**
     * Both branches build the same map: the id is always put, and the label only when
     * TextUtils.isEmpty is false, so null or "" leaves it out. sendEventMap then checks the switch
     * again to pick the backend.
     */
    public void pMaxCreate(int code, String id, String label) {
        if (isAlternateMode()) {
            Map<String, String> params = new HashMap<String, String>();
            params.put(StringDecoder.decode(new byte[]{}, ""), id);
            if (!TextUtils.isEmpty(label)) params.put(StringDecoder.decode(new byte[]{}, ""), label);
            sendEventMap(code, params);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put(StringDecoder.decode(new byte[]{}, ""), id);
            if (!TextUtils.isEmpty(label)) params.put(StringDecoder.decode(new byte[]{}, ""), label);
            sendEventMap(code, params);
        }
    }

    /**
     * Shared by pMaxCreate. The map reaches trackEvent unchanged.
     */
    public void sendEventMap(int code, Map<String, String> data) {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().trackEvent(code, data);
        } else {
            BillingSyncManager.getInstance().trackEvent(code, data);
        }
    }

    public void sendEventLabel(int code, String label) {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().trackSimpleEvent(code, label);
        } else {
            BillingSyncManager.getInstance().trackSimpleEvent(code, label);
        }
    }

    public void flushEvents() {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().requestSync();
        } else {
            BillingSyncManager.getInstance().requestSync();
        }
    }

    /**
     * The id is passed to handleSyncResponse on the selected backend.
     */
    public void setUserId(String id) {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().handleSyncResponse(id);
        } else {
            BillingSyncManager.getInstance().handleSyncResponse(id);
        }
    }

    /**
     * The username is passed to handleCachedEvents on the selected backend.
     */
    public void setUserName(String username) {
        if (isAlternateMode()) {
            CacheEventHandler.getInstance().handleCachedEvents(username);
        } else {
            BillingSyncManager.getInstance().handleCachedEvents(username);
        }
    }

    /**
     * Records one launch event, plus a second event when this is the first run. Because firstRun
     * is cached, repeat calls do not read the store again.
     */
    public void trackAppLaunch() {
        this.launchTime = System.currentTimeMillis();
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * Resets the session clock before counting, so a later trackSessionEnd measures from this
     * call.
     */
    public void trackSessionStart() {
        this.sessionStartTime = System.currentTimeMillis();
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    /**
     * The int cast wraps for durations above 2,147,483,647 ms, about 24.8 days. On a first run,
     * both the count and the duration are reported a second time under separate keys.
     */
    public void trackSessionEnd() {
        long duration = System.currentTimeMillis() - sessionStartTime;
        Analytics.onEventValue(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
            Analytics.onEventValue(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        }
    }

    /**
     * Same pattern as the other ad events: one count always, and a second one only on a first run.
     */
    public void trackAdShow() {
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void trackAdClick() {
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void trackAdClose() {
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    // The elapsed time since launch is reported only on the first call.
    public void trackResume() {
        this.resumeCount++;
        // Example: if launch was recorded and the first resume comes 1500 ms later, 1500 is
        // reported. A second resume sets resumeCount to 2 and reports no duration.
        long duration = System.currentTimeMillis() - launchTime;
        MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
        if (resumeCount == 1) {
            Analytics.onEventValue(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
        }
        if (isFirstRun()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""));
            if (resumeCount == 1) {
                Analytics.onEventValue(ContextHolder.getAppContext(), StringDecoder.decode(new byte[]{}, ""), null, (int) duration);
            }
        }
    }

    /**
     * Forwards all four arguments unchanged to the UpdateDialog singleton.
     */
    public void showUpdateDialog(String message, boolean forceUpdate, String storeUrl, String url) {
        UpdateDialog.getInstance().showUpdateDialog(message, forceUpdate, storeUrl, url);
    }

    /**
     * Chooses SyncEvent or LegacySyncManager for the config sync by the current mode.
     */
    public void syncConfig() {
        if (isAlternateMode()) {
            SyncEvent.getInstance().syncConfig();
        } else {
            LegacySyncManager.getInstance().syncConfig();
        }
    }

    /**
     * The type string is passed as is to the mode's config store, which decides whether the named
     * function is enabled.
     */
    public boolean getEnableFunc(String type) {
        if (isAlternateMode()) {
            return SettingsStore.getInstance().getEnableFunc(type);
        } else {
            return RemoteConfigManager.getInstance().getEnableFunc(type);
        }
    }
}
