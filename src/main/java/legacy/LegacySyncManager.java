package legacy;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.JsonHelper;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import analytics.core.RemoteConfigManager;
import analytics.core.SessionManager;
import analytics.core.TrackingManager;
import api.ApiResponse;
import app.core.AppUtils;
import billing.BillingTimeSource;
import device.ApiEndpoints;
import device.AppContext;

/** Normal mode's config sync: asks the config server and hands its answer to the analytics core. */
public class LegacySyncManager {

    protected static final String TAG = "ConfigSync";

    /**
     * Subclasses make their own instance through the protected constructor. This one serves normal
     * mode.
     */
    private static final LegacySyncManager instance = new LegacySyncManager();

    /** Takes a server answer (null when none came) on the main thread. */
    public interface ResponseHandler {
        void handleResponse(String response);
    }

    public static LegacySyncManager getInstance() {
        return instance;
    }

    protected LegacySyncManager() {
    }

    public void syncConfig() {
        // The request body is an empty JSON object.
        post(new JSONObject().toString(), this::handleResponse);
    }

    /** POSTs the body to the config host, or the second host when the first gives nothing, off the main thread. */
    public static void post(final String body, final ResponseHandler handler) {
        // Each call starts a new thread, so concurrent syncs run side by side and their answers
        // may arrive in any order.
        new Thread(() -> {
            String response = AppUtils.sendRequest(ApiEndpoints.PRIMARY_HOST, body);
            // Null means the primary host gave nothing. Only then is the secondary host tried, and
            // a null from it is passed on as well.
            if (response == null) {
                response = AppUtils.sendRequest(ApiEndpoints.SECONDARY_HOST, body);
            }
            final String answer = response;
            // The answer, null included, is posted to the main thread, so handleResponse always
            // runs there, even when both hosts failed.
            AppContext.getHandler().post(() -> handler.handleResponse(answer));
        }).start();
    }

    /** Settings and their app-checks cache, the session, the tracking switch and user, the server time. */
    public void handleResponse(String response) {
        if (TextUtils.isEmpty(response)) {
            Log.v(TAG, "no config answer");
            return;
        }
        try {
            ApiResponse<ApiResponse.AppSession> answer = JsonHelper.getInstance().fromJson(response,
                    new TypeToken<ApiResponse<ApiResponse.AppSession>>() {
                    }.getType());
            if (answer == null || answer.data == null) {
                return;
            }
            ApiResponse.AppSession session = answer.data;
            RemoteConfigManager.getInstance().applySettings(answer);
            // The raw answer text is cached, not the parsed object.
            RemoteConfigManager.getInstance().cacheSettings(response);
            SessionManager.getInstance().setSessionData(session);
            if (session.config != null) {
                // TrackingManager gets both the typed config and the raw config object.
                // optJSONObject gives null when config is not an object.
                JSONObject rc = new JSONObject(response).getJSONObject("data").optJSONObject("config");
                TrackingManager.getInstance().applyConfig(session.config, rc);
                TrackingManager.getInstance().setUserId(session.config.userUid);
            }
            if (session.timestamp > 0) {
                BillingTimeSource.getInstance().setServerTime(session.timestamp);
            }
        } catch (Exception e) {
            Log.e(TAG, "bad config answer", e);
        }
    }
}
