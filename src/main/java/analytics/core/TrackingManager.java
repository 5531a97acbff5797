/*
 * Decides whether tracking is on and announces changes to EventTracker. applyConfig keeps the
 * first ApiResponse.AppChecks it gets and merges later ones into it, then stores the enabled flag
 * through AppUtils and copies it into the enabled field. Before any config arrives, isEnabled
 * works from a stored flag whose default is whether AttributionTracker reports a device id.
 * syncTracking pushes that value to EventTracker once ActivityTracker is initialized.
 */
package analytics.core;

import app.core.AppUtils;

import android.text.TextUtils;
import android.util.Log;

import app.billing.FeatureFlags;

import com.appsflyer.AttributionTracker;
import com.appsflyer.ContextHolder;
import com.umeng.analytics.MobclickAgent;

import app.strings.StringDecoder;
import api.ApiResponse;
import js.ActivityTracker;
import js.EventTracker;

import org.json.JSONObject;

public class TrackingManager {
    public String userId;
    /**
     * Set at the end of the first applyConfig, so the one-time flag write and the fallback
     * announcement happen only on that first call.
     */
    private boolean reported = false;

    public ApiResponse.AppChecks config = null;
    public boolean enabled = false;
    /**
     * Set when isEnabled, with no config, returned true from the stored flag. This lets the first
     * applyConfig announce a disabled result even though the field was already false.
     */
    private boolean fallbackActive = false;

    private static final TrackingManager instance = new TrackingManager();
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    public static TrackingManager getInstance() {
        return instance;
    }

    public TrackingManager() {
    }

    public void applyConfig(ApiResponse.AppChecks config, JSONObject rc) {
        if (this.config == null) {
            this.config = config;
        } else {
            this.config.merge(config, rc);
        }
        // Compares against the previous field value, so only a change is announced and stored. For
        // example, a field of false and a config of true notifies EventTracker with true.
        if (this.config.enabled != enabled) {
            EventTracker.getInstance().onTrackingStateChanged(this.config.enabled);
            AppUtils.setBoolean(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), this.config.enabled);
        } else if (!this.config.enabled && !reported && fallbackActive) {
            EventTracker.getInstance().onTrackingStateChanged(this.config.enabled);
        }

        this.enabled = this.config.enabled;
        // On the first call the flag is also written through AppUtils, whether or not it changed.
        if (!reported) {
            AppUtils.setBoolean(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), this.config.enabled);
            reported = true;
        }

        if (isEnabled()) {
            MobclickAgent.onEvent(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
    }

    public void setUserId(String userId) {
        if (!TextUtils.isEmpty(userId)) {
            this.userId = userId;
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + userId);
            EventTracker.getInstance().onSendEvent(userId);
        }
    }

    /**
     * Acts only while no config has been applied, so the value sent comes from the stored fallback
     * path of isEnabled.
     */
    public void syncTracking() {
        if (config == null) {
            if (ActivityTracker.getInstance().initialized) {
                EventTracker.getInstance().onTrackingStateChanged(isEnabled());
            }
        }
    }

    private boolean hasDeviceId() {
        String id = AttributionTracker.getDeviceId();
        Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + id);
        return !TextUtils.isEmpty(id);
    }

    // Without a config, reads the stored flag, defaulting to whether a device id exists
    public boolean isEnabled() {
        if (config != null) {
            return enabled;
        }

        if (FeatureFlags.getInstance().isTrackingEnabled()) {
            boolean isDeviceReady = hasDeviceId();
            // The device-id check runs and logs on every call, even when a stored value exists,
            // because it supplies the default.
            boolean newEnabled = AppUtils.getBoolean(ContextHolder.getAppContext(),
                    StringDecoder.decode(new byte[]{}, ""), isDeviceReady);
            if (newEnabled) {
                fallbackActive = true;
            }
            return newEnabled;
        } else {
            // With the feature flag off, this field is false here, since only applyConfig changes
            // it and that call also sets config.
            return enabled;
        }
    }

    public String getUserId() {
        return userId;
    }

    public float getMaxProgress() {
        return 100;
    }
}
