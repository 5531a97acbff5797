/*
 * Typed getters over org.json that do not throw. Each returns the value under the key when it
 * exists and converts to the requested type, and otherwise the caller's default. A missing key, a
 * value that cannot be coerced, or a null json argument all lead to the default, because every
 * exception is caught.
 */
package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject json, String key, int defaultValue) {
        try {
            // Checking has first keeps absent keys off the exception path. Example: {"n":"12"}
            // yields 12 because org.json coerces numeric strings, while {"n":"x"} yields
            // defaultValue.
            if (json.has(key)) {
                return json.getInt(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static long getLong(JSONObject json, String key, long defaultValue) {
        try {
            if (json.has(key)) {
                return json.getLong(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static double getDouble(JSONObject json, String key, double defaultValue) {
        try {
            if (json.has(key)) {
                return json.getDouble(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        try {
            if (json.has(key)) {
                return json.getBoolean(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        try {
            if (json.has(key)) {
                return json.getString(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    /**
     * Returns the default when the key holds something other than an array.
     */
    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray defaultValue) {
        try {
            if (json.has(key)) {
                return json.getJSONArray(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static JSONObject getJSONObject(JSONObject json, String key, JSONObject defaultValue) {
        try {
            if (json.has(key)) {
                return json.getJSONObject(key);
            }
        } catch (Exception e) {
        }
        return defaultValue;
    }
}
