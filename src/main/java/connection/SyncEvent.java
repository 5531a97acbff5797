/*
 * syncConfig notifies SYNC_EVENT listeners, then runs the inherited sync. handleResponse parses
 * the answer into ApiResponse<Payload>, stores each present part in its store (settings, config,
 * identity, server time), then notifies the listeners again. Listeners therefore hear SYNC_CONFIG
 * once before the server is asked and once more after an answer with a payload.
 */
package connection;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.JsonHelper;
import com.google.gson.reflect.TypeToken;

import api.ApiResponse;
import app.billing.ServerTimeSync;
import app.config.ConfigManager;
import app.config.IdentityStore;
import app.config.SettingsStore;
import events2.EventBus;
import events2.EventType;
import legacy.LegacySyncManager;
import model.SettingsResponse;

/**
 * Alternate mode's config sync: tells the listeners to sync (events2 SYNC_EVENT with
 * {@link Kind#SYNC_CONFIG}) from what the stores hold, asks the config server, and tells them again
 * once its answer is stored.
 */
public class SyncEvent extends LegacySyncManager {

    public enum Kind {
        SYNC_CONFIG
    }

    /** The config answer of alternate mode. */
    public static class Payload {
        public SettingsResponse.Result settings;
        public ConfigManager.Config config;
        public IdentityStore.Identity identity;
        public long timestamp;
    }

    private static final SyncEvent instance = new SyncEvent();

    public static SyncEvent getInstance() {
        return instance;
    }

    @Override
    public void syncConfig() {
        // This is sent before the inherited sync runs, so listeners act on the stored state before
        // the server is asked.
        EventBus.getInstance().notifyListeners(EventType.SYNC_EVENT, Kind.SYNC_CONFIG);
        super.syncConfig();
    }

    @Override
    public void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            Log.v(TAG, "no config answer");
            return;
        }
        try {
            ApiResponse<Payload> answer = JsonHelper.getInstance().fromJson(response, new TypeToken<ApiResponse<Payload>>() {
            }.getType());
            // A missing envelope or payload stores nothing and sends no second notification.
            if (answer == null || answer.data == null) {
                return;
            }
            Payload payload = answer.data;
            // Each part is stored only when present, so an answer without identity, for example,
            // keeps the identity already held.
            if (payload.settings != null) {
                SettingsStore.getInstance().setSettings(payload.settings);
            }
            if (payload.config != null) {
                ConfigManager.getInstance().setConfig(payload.config);
            }
            if (payload.identity != null) {
                IdentityStore.getInstance().setIdentity(payload.identity);
            }
            // A zero or negative timestamp leaves the clock offset unchanged.
            if (payload.timestamp > 0) {
                ServerTimeSync.getInstance().setServerTime(payload.timestamp);
            }
        } catch (Exception e) {
            // Any failure above, a Gson parse error included, is logged and ends the call before
            // the second notification. Parts stored before the failure stay stored.
            Log.e(TAG, "bad config answer", e);
            return;
        }
        // This is reached only after a parsed answer with a payload, whatever parts it held.
        EventBus.getInstance().notifyListeners(EventType.SYNC_EVENT, Kind.SYNC_CONFIG);
    }
}
