/*
 * Static helpers that read facts about the installed app and the device: the zip comment of the
 * APK, the Android release and language, the version name and code, the package name and the
 * debuggable flag. getVersionName and getVersionCode depend on getPackageInfo, which yields null
 * when the package lookup fails.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import app.strings.StringDecoder;

public class DebugUtil {

    public static String getApkComment(Context context) {
        File sourceFile = new File(context.getPackageCodePath());

        try {
            // ZipFile.getComment is only available from API 19, so older devices and read errors
            // fall through to the decoded default below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try (ZipFile zipFile = new ZipFile(sourceFile)) {
                    return zipFile.getComment();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return StringDecoder.decode(new byte[] {}, "");
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemLanguage() {
        Locale l = Locale.getDefault();
        return l.getLanguage();
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo.versionName;
    }

    public static int getVersionCode(Context context) {
        // From API 28 the long version code is used. Either value is turned into an int by parsing
        // its decimal string.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Integer.parseInt(String.valueOf(getPackageInfo(context).getLongVersionCode()))
                : Integer.parseInt(String.valueOf(getPackageInfo(context).versionCode));
    }

    public static String getPackageName(Context context) {
        // When AppSwitches.isTrustedPackage reports true, a decoded constant is returned instead
        // of the real package name.
        if (com.appsflyer.AppSwitches.isTrustedPackage(context)) return StringDecoder.decode(new byte[] {},"");
        else
            return context.getPackageName();
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when NameNotFoundException is thrown; callers that dereference it then fail with
        // NullPointerException.
        return packageInfo;
    }

    public static boolean isDebug(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the manifest flags.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
