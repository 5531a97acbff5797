/*
 * Holds the app's remote settings in a process-wide singleton. applySettings takes them from a
 * server response, and getSettings falls back to loadSettings, which parses a stored file with
 * JsonHelper and keeps the result only if it has a version. cacheSettings writes one nested object
 * from a raw session string to a file through AppUtils. Once settings exist, their customParams
 * are flattened into a map for AttributionTracker and their adUnits go to AdManagerHolder.
 * getSampleRate and getEnableFunc read sampling and feature flags from the same cached object.
 */
package analytics.core;

import app.core.AppUtils;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.JsonHelper;
import com.appsflyer.AttributionTracker;
import com.appsflyer.ContextHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.strings.StringDecoder;
import model.SettingsResponse;

import app.ads2.AdManagerHolder;

import api.ApiResponse;

import org.json.JSONObject;

public class RemoteConfigManager {
    private static final RemoteConfigManager instance = new RemoteConfigManager();
    /**
     * Null until applySettings receives settings or getSettings loads them. Once it is set,
     * getSettings does not read the file again.
     */
    private SettingsResponse.Settings settings = null;
    private String cachedSource = "";

    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    public static RemoteConfigManager getInstance() {
        return instance;
    }

    public RemoteConfigManager() {
    }

    public void applySettings(ApiResponse appData) {
        // A response without data leaves the current settings untouched.
        if (appData.data == null) return;

        // Null settings in the response keep any earlier value instead of clearing it. The cast
        // assumes data is an AppSession and throws ClassCastException otherwise.
        if (((ApiResponse.AppSession) appData.data).settings != null) {
            this.settings = ((ApiResponse.AppSession) appData.data).settings;
        }

        // Fills settings from the stored file when neither this response nor an earlier call
        // supplied them.
        getSettings();

        if (settings != null && settings.version != null) {
            try {
                // Each customParams value is itself a map, and only its entry under one decoded
                // key is kept, so {a={k=1}} becomes {a=1}. A null customParams, or a value that is
                // not a map, throws, and the catch below prints it.
                Iterator iterator = this.settings.customParams.entrySet().iterator();
                Map map = new HashMap<>();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    map.put((String) entry.getKey(), ((Map) entry.getValue()).get(StringDecoder.decode(new byte[]{}, "")));
                }
                // An empty result skips the tracker call entirely.
                if (!map.isEmpty()) {
                    AttributionTracker.setCustomData(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Ad configuration is applied only for versioned settings that list at least one ad unit.
        // Otherwise only a verbose log line is written.
        if (settings == null || settings.version == null ||
                settings.adUnits == null || settings.adUnits.isEmpty()) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
        } else {
            AdManagerHolder.getInstance().applyAdConfig(settings.adUnits);
        }
    }

    /**
     * Parses sessionData, descends into one nested object and then another, and writes the inner
     * object's JSON text only when it holds a non-empty string under a given key. Malformed JSON
     * or a missing outer key is caught by the outer try, and failures deeper in by the inner one.
     * Both are printed and not rethrown.
     */
    public void cacheSettings(String sessionData) {
        try {
            JSONObject session = new JSONObject(sessionData)
                    .getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            try {
                if (session.has(StringDecoder.decode(new byte[]{}, ""))) {
                    JSONObject appChecks = session.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
                    if (appChecks.has(StringDecoder.decode(new byte[]{}, ""))
                            && !TextUtils.isEmpty(appChecks.getString(StringDecoder.decode(new byte[]{}, "")))) {
                        String settings = appChecks.toString();
                        if (!TextUtils.isEmpty(settings)) {
                            AppUtils.writeFile(ContextHolder.getAppContext(),
                                    StringDecoder.decode(new byte[]{}, ""), settings, true);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads lazily. When loadSettings returns null, the field stays null and the next call tries
     * the file again.
     */
    public SettingsResponse.Settings getSettings() {
        if (this.settings == null) {
            this.settings = loadSettings();
        }
        return this.settings;
    }

    /**
     * Returns 0 when there are no settings or no sampling section. getSettings runs first, so the
     * field is loaded before it is read.
     */
    public float getSampleRate() {
        try {
            if (getSettings() != null && this.settings.sampling != null) {
                return settings.sampling.rate;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns null for an empty or missing file, when JsonHelper yields null, or for settings
     * without a version. This matches the version check in applySettings.
     */
    private SettingsResponse.Settings loadSettings() {
        String policyString = AppUtils.readFile(ContextHolder.getAppContext(),
                StringDecoder.decode(new byte[]{}, ""), true);
        if (!TextUtils.isEmpty(policyString)) {
            SettingsResponse.Settings policy = JsonHelper.getInstance().fromJson(
                    policyString, SettingsResponse.Settings.class);
            if (policy != null && policy.version != null) {
                return policy;
            }
        }

        return null;
    }

    /**
     * A flag is enabled only when its value's string form parses to exactly 1.0, so 1, "1" and 1.0
     * pass, while "true" or 2 give false. An absent key is logged and gives false. A non-numeric
     * value is printed by the catch and also gives false.
     */
    public boolean getEnableFunc(String funcs) {

        Map groups = null;
        SettingsResponse.Settings setting = getSettings();
        if (setting != null && setting.featureFlags != null) {
            groups = setting.featureFlags;
        }

        if (groups != null && groups.containsKey(funcs)) {
            String enable = groups.get(funcs).toString();
            try {
                if (Double.parseDouble(enable) == 1.0) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + funcs);
        }
        return false;
    }
}
