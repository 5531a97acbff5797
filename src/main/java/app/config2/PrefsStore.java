/*
 * Wraps one private SharedPreferences file, named from the package name plus a suffix, with typed
 * getters and setters, and adds JSONObject put helpers that swallow JSONException. The preferences
 * are opened lazily on first use and cached statically for the process. The context of the first
 * call therefore decides the file, and later contexts only guard against null. Every setter
 * commits synchronously, which the lint suppression on the class allows.
 */
package app.config2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.strings.StringDecoder;

@SuppressLint("ApplySharedPref")
public class PrefsStore {
    private static SharedPreferences prefs;

    /**
     * Synchronized so that concurrent first calls open and cache a single instance.
     */
    private static synchronized SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(context.getPackageName() + StringDecoder.xorToString(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        // A null context makes each setter a no-op.
        if (context == null) return;
        // commit blocks until the write finishes, so the value is on disk when the call returns.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (context == null) return;
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (context == null) return;
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (context == null) return;

        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) return;
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    public static int getInt(Context context, String key, int defValue) {
        // A null context returns the default without touching the file.
        if (context == null) return defValue;

        return getPrefs(context).getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) return defValue;

        return getPrefs(context).getFloat(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (context == null) return defValue;
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (context == null) return defValue;

        return getPrefs(context).getString(key, defValue);
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (context == null) return defValue;

        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * True when the app is built debuggable, read from the application info flags.
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Each JSON helper prints and ignores a JSONException, leaving the object unchanged for that
     * key.
     */
    public static void putObject(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject json, String key, String value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putBoolean(JSONObject json, String key, boolean value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putLong(JSONObject json, String key, long value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putInt(JSONObject json, String key, int value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException, so such values are skipped
     * here.
     */
    public static void putDouble(JSONObject json, String key, double value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
