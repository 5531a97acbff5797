/*
 * Static helpers used across the app: a cached SharedPreferences store with typed setters and
 * getters that fall back to defaults, network and proxy probes, reflective flag setting, launching
 * or checking other packages, simple HTTP calls, URL encoding, sampling, file reads and writes
 * under app directories, JSON-to-map conversion, and opening store or deep links. The only state
 * is the preferences handle, which is created on first use and then reused by every preference
 * call. Many methods catch their failures and return a default such as null, an empty string or
 * false instead of throwing.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

import app.strings.StringDecoder;

@SuppressLint("ApplySharedPref")
public class AppUtils {
    /**
     * Created lazily by getPrefs and kept for the life of the process.
     */
    private static SharedPreferences prefs = null;

    /**
     * Synchronized so that concurrent first calls create only one handle. The file name is the
     * package name of the first context passed in plus a decoded suffix; once the handle exists,
     * later contexts are ignored.
     */
    private static synchronized SharedPreferences getPrefs(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(ctx.getPackageName() + StringDecoder.decode(new byte[]{}, ""), Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static void setInt(Context ctx, String key, int val) {
        if (null == ctx)
            return;
        // commit writes synchronously and blocks the calling thread until the value is stored;
        // every setter works this way, and a null context makes any setter do nothing.
        getPrefs(ctx).edit().putInt(key, val).commit();
    }

    public static void setFloat(Context ctx, String key, float val) {
        if (null == ctx)
            return;
        getPrefs(ctx).edit().putFloat(key, val).commit();
    }

    public static void setLong(Context ctx, String key, long val) {
        if (null == ctx)
            return;
        getPrefs(ctx).edit().putLong(key, val).commit();
    }

    public static void setString(Context ctx, String key, String val) {
        if (null == ctx)
            return;
        getPrefs(ctx).edit().putString(key, val).commit();
    }

    public static void setBoolean(Context ctx, String key, boolean val) {
        if (null == ctx)
            return;
        getPrefs(ctx).edit().putBoolean(key, val).commit();
    }

    /**
     * Each typed getter returns def for a null context, a missing key, or a key stored under
     * another type, so callers never see the ClassCastException.
     */
    public static int getInt(Context ctx, String key, int def) {
        if (null == ctx)
            return def;
        try {
            return getPrefs(ctx).getInt(key, def);
        } catch (ClassCastException e) {
            // the key holds a value of another type
            return def;
        }
    }

    public static float getFloat(Context ctx, String key, float def) {
        if (null == ctx)
            return def;
        try {
            return getPrefs(ctx).getFloat(key, def);
        } catch (ClassCastException e) {
            // the key holds a value of another type
            return def;
        }
    }

    public static long getLong(Context ctx, String key, long def) {
        if (null == ctx)
            return def;
        try {
            return getPrefs(ctx).getLong(key, def);
        } catch (ClassCastException e) {
            // the key holds a value of another type
            return def;
        }
    }

    public static String getString(Context ctx, String key, String def) {
        if (null == ctx)
            return def;
        try {
            return getPrefs(ctx).getString(key, def);
        } catch (ClassCastException e) {
            // the key holds a value of another type
            return def;
        }
    }

    public static Boolean getBoolean(Context ctx, String key, Boolean def) {
        if (null == ctx)
            return def;
        try {
            return getPrefs(ctx).getBoolean(key, def);
        } catch (ClassCastException e) {
            // the key holds a value of another type
            return def;
        }
    }

    /**
     * Scales by the screen density and rounds to the nearest pixel: with density 2.75, 10 dp gives
     * 27.5, which rounds to 28.
     */
    public static int dpToPx(Context ctx, int dp) {
        return Math.round(dp * (ctx.getResources().getDisplayMetrics().density));
    }

    public static String collapseSpaces(String s) {
        if (TextUtils.isEmpty(s)) {
            return "";
        }

        // Each match of a decoded regular expression becomes one space, and the ends are then
        // trimmed; null or empty input returned early above.
        return s.replaceAll(StringDecoder.decode(new byte[]{}, ""), " ").trim();
    }

    /**
     * 获取当前网络名称
     */
    public static String getNetworkName(Context context) {
        // Picks a label by the active network's type. Wi-Fi and any other type each map to a fixed
        // decoded label. Mobile uses the carrier's extra info with spaces collapsed, falling back
        // to a decoded label when that is null or empty. No active network gives yet another
        // decoded label.
        String ret;
        if (null == context) {
            return "";
        }

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(StringDecoder.decode(new byte[]{}, ""));

        // A null context or a missing connectivity service yields an empty string rather than a
        // label.
        if (null == connectivity) {
            return "";
        }

        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (null != info) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = StringDecoder.decode(new byte[]{}, "");
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                String mobileName = info.getExtraInfo();
                if (null != mobileName) {
                    mobileName = collapseSpaces(mobileName);
                }
                if (TextUtils.isEmpty(mobileName)) {
                    mobileName = StringDecoder.decode(new byte[]{}, "");
                }

                ret = mobileName;
            } else {
                ret = StringDecoder.decode(new byte[]{}, "");
            }
        } else {
            ret = StringDecoder.decode(new byte[]{}, "");
        }

        return ret;
    }

    /**
     * Reports true as soon as any one of four decoded system properties is set, whatever its
     * value; only all four unset gives false.
     */
    public static boolean isProxy() {
        Properties properties = System.getProperties();
        String firstProperty = properties.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String secondProperty = properties.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String thirdProperty = properties.getProperty(StringDecoder.decode(new byte[]{}, ""));
        String fourthProperty = properties.getProperty(StringDecoder.decode(new byte[]{}, ""));
        if (firstProperty != null || secondProperty != null || thirdProperty != null || fourthProperty != null) {
            return true;
        }
        return false;
    }

    /**
     * Walks the network interfaces and stops at the first one whose name contains either of two
     * decoded substrings or equals a third. A null name is treated as empty so the string checks
     * can't throw.
     */
    public static boolean hasMatchingNetworkInterface() {
        try {
            Enumeration<NetworkInterface> nifs = NetworkInterface.getNetworkInterfaces();
            while (nifs.hasMoreElements()) {
                NetworkInterface nif = nifs.nextElement();
                String name = nif.getName();
                if (name == null) {
                    name = "";
                }

                if (name.contains(StringDecoder.decode(new byte[]{}, "")) ||
                        name.equals(StringDecoder.decode(new byte[]{}, "")) ||
                        name.contains(StringDecoder.decode(new byte[]{}, ""))) {
                    return true;
                }
            }
        } catch (SocketException e) {
            // A failure to list interfaces is logged and treated as no match, so the method
            // returns false.
            Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
        }
        return false;
    }

    /**
     * Two independent reflective steps, each with its own catch so that a failure in the first
     * doesn't stop the second. The first makes a String-argument constructor of a decoded class
     * accessible. The second calls a decoded no-argument method to get an instance and sets a
     * decoded boolean field on it to true.
     */
    public static void setReflectionFlags() {
        try {
            Class<?> constructorClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Constructor<?> ctor = constructorClass.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            Class<?> targetClass = Class.forName(StringDecoder.decode(new byte[]{}, ""));
            Method instanceMethod = targetClass.getDeclaredMethod(StringDecoder.decode(new byte[]{}, ""));
            instanceMethod.setAccessible(true);
            // invoke with a null receiver works only for a static method; otherwise it throws, and
            // the field write below is skipped.
            Object instance = instanceMethod.invoke(null);
            Field flagField = targetClass.getDeclaredField(StringDecoder.decode(new byte[]{}, ""));
            flagField.setAccessible(true);
            flagField.setBoolean(instance, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the package's launch activity. For one decoded package, the component is replaced by
     * an explicit decoded class before starting. A missing launch intent and any exception both
     * show a short toast with a decoded message instead of throwing.
     */
    public static void launchApp(final Context context, final String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            if (it != null) {
                if (packageName.equals(StringDecoder.decode(new byte[]{}, ""))) {
                    ComponentName cn = new ComponentName(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
                    it.setComponent(cn);
                }

                context.startActivity(it);
            } else {
                Toast.makeText(context, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(context, StringDecoder.decode(new byte[]{}, ""), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Uses the launch intent as the test, so a package that is installed but has no launcher
     * activity reports false, as does any lookup failure.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent it = packageManager.getLaunchIntentForPackage(packageName);
            return it != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reads a string from the application's manifest meta-data. An absent key gives null from the
     * bundle. A failed lookup, including an app with no meta-data bundle at all, is caught and
     * gives an empty string.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = appInfo.metaData;
            return meta.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int currentTimeSeconds() {
        // Integer division drops the milliseconds, and the result is then narrowed to int.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * Sends payload as the request body with a decoded HTTP method and five-second connect and
     * read timeouts. Only a 200 response is read; its lines are joined with no separator, so line
     * breaks in the body are lost. Any other status or an IOException returns null, and both
     * streams are closed in finally on every path.
     */
    public static String sendRequest(String reqUrl, String payload) {
        OutputStream os = null;
        InputStream is = null;
        try {
            URL url = new URL(reqUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(StringDecoder.decode(new byte[]{}, ""));
            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            os = conn.getOutputStream();
            // getBytes uses the platform default charset for the body.
            os.write(payload.getBytes());
            os.flush();

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }

                return sb.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) os.close();
                if (is != null) is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String urlEncode(String str) {
        String res = "";
        if (str == null || str.equals("")) {
            return res;
        }

        try {
            // The text is rebuilt from its default-charset bytes with a decoded charset name and
            // then form-encoded with a decoded encoding. Any failure is swallowed and leaves the
            // empty result.
            res = URLEncoder.encode(new String(str.getBytes(), StringDecoder.decode(new byte[]{}, "")), StringDecoder.decode(new byte[]{}, ""));
        } catch (Exception e) {
        }

        return res;
    }

    /**
     * Fetches a URL with a decoded method and a five-second connect timeout. A 200 response
     * returns the body lines joined without separators; any other status or a printed exception
     * gives null.
     */
    public static String requestUrl(String apiUrl) {
        try {
            URL url = new URL(apiUrl);

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(5000);
            con.setRequestMethod(StringDecoder.decode(new byte[]{}, ""));

            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream is = con.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                String line = null;
                StringBuilder sb = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    sb.append(line);
                }
                in.close();
                return sb.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 是否采样
     *
     * @param percent (0, 100]
     */
    public static boolean shouldSample(double percent) {
        // Values of 100 or more always sample and values of 0 or less never do, so the random draw
        // runs only in between.
        if (percent >= 100) {
            return true;
        }
        if (percent <= 0) {
            return false;
        }

        // Math.random() * 100 falls in [0, 100), so percent 30 returns true when the draw is below
        // 30, which is about 30 percent of calls.
        return percent > Math.random() * 100;
    }

    /**
     * privateStorage picks the internal files directory; otherwise the app-specific external files
     * directory is used.
     */
    private static File appFile(Context ctx, String fileName, boolean privateStorage) {
        return new File(privateStorage ? ctx.getFilesDir() : ctx.getExternalFilesDir(null), fileName);
    }

    /** Reads a file of the app; null when it is missing or unreadable. */
    public static String readFile(Context ctx, String fileName, boolean privateStorage) {
        if (null == ctx)
            return null;
        // try-with-resources closes the stream on every path. A missing file throws
        // FileNotFoundException, which is an IOException, so it returns null like any other read
        // error.
        try (InputStream in = new FileInputStream(appFile(ctx, fileName, privateStorage))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at end of stream, which ends the loop. The bytes are gathered first
            // and decoded as UTF-8 once, so multibyte characters split across buffers still decode
            // correctly.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes a file of the app, replacing what it held. */
    public static boolean writeFile(Context ctx, String fileName, String content, boolean privateStorage) {
        // A null context or null content writes nothing and reports false.
        if (null == ctx || content == null)
            return false;
        // FileOutputStream without append truncates the file, so the new content replaces the old;
        // the text is written as UTF-8 to match readFile.
        try (OutputStream out = new FileOutputStream(appFile(ctx, fileName, privateStorage))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The members of a JSON object as strings; null when the text is not a JSON object. */
    public static Map<String, String> jsonToMap(String json) {
        // Empty or null text, and anything JSONObject can't parse such as an array, returns null;
        // an empty object returns an empty map.
        if (TextUtils.isEmpty(json))
            return null;
        try {
            JSONObject obj = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns every value into text: {"a":1,"b":{"c":true}} gives a mapped to
                // "1" and b mapped to the nested object's JSON text {"c":true}.
                map.put(key, obj.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }

    /** Opens a link, or the store page of a package, with the referrer when one is given. */
    public static void openDeepLink(Activity activity, String packageOrUrl, String referrer) {
        if (activity == null || TextUtils.isEmpty(packageOrUrl))
            return;
        Uri uri = packageOrUrl.contains("://") ? Uri.parse(packageOrUrl)
                : Uri.parse("market://details?id=" + packageOrUrl
                        + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer)));
        // A failure to start, such as no app handling the link, is printed and ignored.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 调试检测
    public static boolean isDebug(Context context) {
        // True when the installed app carries the debuggable flag in its application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
