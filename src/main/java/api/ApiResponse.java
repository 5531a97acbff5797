package api;

import android.text.TextUtils;

import org.json.JSONObject;

import model.SettingsResponse;

/** The envelope of a server answer; {@code data} holds its payload. */
public class ApiResponse<T> {

    public T data;

    /** The app's session as the config server gives it. */
    public static class AppSession {
        public SettingsResponse.Settings settings;
        public AppChecks config;
        public long timestamp;
        public String token;
        public UserInfo userInfo;
    }

    /** The tracking switch and the user uid. */
    public static class AppChecks {
        public boolean enabled;
        public String userUid;

        /** Takes the other's values; the switch only when the raw block {@code rc} names it (or is null). */
        public void merge(AppChecks other, JSONObject rc) {
            if (other == null) {
                return;
            }
            // A null rc applies every field. Otherwise a block with no "enabled" key keeps the
            // current switch, because other's switch would then only be Java's false default.
            if (rc == null || rc.has("enabled")) {
                enabled = other.enabled;
            }
            // A null or empty uid never replaces the one already known.
            if (!TextUtils.isEmpty(other.userUid)) {
                userUid = other.userUid;
            }
        }
    }

    public static class UserInfo {
    }
}
