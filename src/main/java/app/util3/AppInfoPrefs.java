/*
 * Wraps one lazily opened private SharedPreferences file, named from the package name plus a fixed
 * suffix, with typed get and put helpers. It also offers package lookups for the debuggable flag,
 * the version code and manifest metadata. With a null context, each put does nothing and each get
 * returns the given default. The file is opened from the first context passed and reused for every
 * later call, whatever context those calls pass.
 */
package app.util3;

import app.strings.StringDecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * SharedPreferences 工具类
 *
 */
@SuppressLint("ApplySharedPref")
public class AppInfoPrefs {

    /**
     * Cached on the first getPrefs call and never reset, so it stays tied to the first context's
     * package.
     */
    private static SharedPreferences prefs;

    /**
     * Synchronized so two threads making the first call cannot both open and assign the file;
     * later calls only return the cached field.
     */
    private static synchronized SharedPreferences getPrefs(Context context){
        if (null == prefs) {
            StringBuilder builder = new StringBuilder();
            builder.append(context.getPackageName());
            builder.append(StringDecoder.xorToString(new byte[] {  }, ""));
            prefs = context.getSharedPreferences(builder.toString(), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void putInt(Context context, String key, int value) {
        if (null == context) {
            return;
        }
        // commit blocks until the value is written to disk, and its boolean result is dropped. The
        // class-level lint suppression silences the warning about using commit instead of apply.
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void putFloat(Context context, String key, float value) {
        if (null == context) {
            return;
        }
        getPrefs(context).edit().putFloat(key, value).commit();
    }

    public static void putLong(Context context, String key, long value) {
        if (null == context) {
            return;
        }
        getPrefs(context).edit().putLong(key, value).commit();
    }

    public static void putString(Context context, String key, String value) {
        if (null == context) {
            return;
        }
        getPrefs(context).edit().putString(key, value).commit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (null == context) {
            return;
        }
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Getters return defValue both for a null context and for a key not yet stored.
     */
    public static int getInt(Context context, String key, int defValue) {
        if (null == context) {
            return defValue;
        }
        return getPrefs(context).getInt(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        if (null == context) {
            return defValue;
        }
        return getPrefs(context).getFloat(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        if (null == context) {
            return defValue;
        }
        return getPrefs(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        if (null == context) {
            return defValue;
        }
        return getPrefs(context).getString(key, defValue);
    }

    public static Boolean getBoolean(Context context, String key, Boolean defValue) {
        if (null == context) {
            return defValue;
        }
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static boolean isDebug(Context context) {
        // True when the installed app carries the debuggable flag in its application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static int getVersionCode(Context context) {
        // From Android P the long version code is read, otherwise the older int field; both go
        // through String and Integer.parseInt to give an int.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode())) : Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // On NameNotFoundException the exception is only printed, and the method returns null.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getMetaDataString(Context context, String key) {
        try {
            // Any failure, including an app with no metadata bundle, is caught and yields an empty
            // string. A key missing from an existing bundle yields null from getString.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
