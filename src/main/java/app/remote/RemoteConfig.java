/*
 * Describes a remote configuration response whose Payload groups server connection data, an expiry
 * value, a label, details, Settings and a banner token. Settings can also be refreshed from a
 * JSONObject through parseFrom, which overwrites its three fields one at a time.
 */
package app.remote;

import annotation.Field;

import api.ApiResponse;

import model.SettingsResponse;

import org.json.JSONObject;

import app.strings.StringDecoder;

import app.util.JsonUtils;

public class RemoteConfig extends ApiResponse<RemoteConfig.Payload> {

    /**
     * Payload is static, so it can be created without an enclosing RemoteConfig, unlike the other
     * nested classes here.
     */
    public static class Payload {

        @Field("")
        public Server server;

        @Field("")
        public long expiry;

        @Field("")
        public String label;

        @Field("")
        public SettingsResponse.FieldType details = null;

        @Field("")
        public Settings settings;

        @Field("")
        public BannerInfo banner;

    }

    public class BannerInfo {

        @Field("")
        public String token;
    }

    public class Server {
        @Field("")
        public String name;
        @Field("")
        public String url;

        public @Field("")
        int mode = 1;

        public @Field("")
        int retryCount = 2;
    }

    public class Settings {
        @Field("")
        public boolean enabled = false;
        @Field("")
        public String apiKey;
        @Field("")
        public String endpoint;

        // Reads the values into this instance; the passed settings object is not touched.
        public void parseFrom(final Settings lockSettings, final JSONObject remoteSettings) {
            // A null object leaves all three fields unchanged.
            if (remoteSettings != null) {
                try {
                    // Each read passes the field's current value as the last argument, and the
                    // fields are set in this order, so if a later read throws, the earlier fields
                    // keep their new values.
                    enabled = JsonUtils.getBoolean(
                            remoteSettings, StringDecoder.decode(new byte[]{}, ""), enabled);
                    apiKey = JsonUtils.getString(
                            remoteSettings, StringDecoder.decode(new byte[]{}, ""), apiKey);
                    endpoint = JsonUtils.getString(
                            remoteSettings, StringDecoder.decode(new byte[]{}, ""), endpoint);
                } catch (Exception ignored) { ignored.printStackTrace();
                }
            }
        }
    }
}
