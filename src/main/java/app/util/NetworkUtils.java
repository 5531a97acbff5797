/*
 * Collects device and environment data: identifiers such as the Android ID, Adjust adid and UTDID,
 * build and screen details, connectivity state, root indicators and a hash of the app's signing
 * certificate. Hashing is shared through digest and toHex, which also produce the one-character
 * device suffix that is stored via AppUtils after it is first computed. Methods without a Context
 * parameter use ContextHolder.getAppContext(), so that context must be available before they are
 * called. Failures are mostly caught and turned into a fallback string, -1, false or null.
 */
package app.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.appsflyer.ContextHolder;
import com.ut.device.UTDevice;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.core.AppUtils;
import app.strings.StringDecoder;

public class NetworkUtils {
    /**
     * Lowercase hex alphabet, used by toHex for output and by isHexString as the set of allowed
     * characters.
     */
    protected static final char[] HEX_DIGITS = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * An empty value or an exception is replaced by a decoded fallback string.
     */
    public static String getAndroidId(Context context) {
        String result = null;
        try {
            result = Settings.Secure.getString(context.getContentResolver(), StringDecoder.decode(new byte[]{}, ""));
            if(TextUtils.isEmpty(result)) {
                result = StringDecoder.decode(new byte[]{}, "");
            }
            return result;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[]{}, "");
        }
    }

    public static String getManufacturer(){
        return AppUtils.collapseSpaces(Build.MANUFACTURER);
    }

    public static String getModel(){
        return AppUtils.collapseSpaces(Build.MODEL);
    }

    public static String getNetworkName(Context context) {
        return AppUtils.getNetworkName(context);
    }

    public static int getNetworkType(Context context){
        // Returns -1 when the service or an active network is missing. Otherwise returns the
        // ConnectivityManager TYPE_ constant of the active network.
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (connManager == null) {
            return -1;
        } else {
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if(activeNetwork == null) {
                return -1;
            }
            return activeNetwork.getType();
        }
    }

    /**
     * Checks three indicators in order and returns true at the first hit: a substring in
     * Build.TAGS, the existence of any of ten file paths, and any output line from running a
     * command. False is returned only when all three come up empty.
     */
    public static boolean isRooted() {

        if (Build.TAGS != null && Build.TAGS.contains(StringDecoder.decode(new byte[]{}, ""))) {
            return true;
        }

        String[] fileNameArrays = new String[]{
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, ""),
                StringDecoder.decode(new byte[]{}, "")};
        try {
            for (String fileName : fileNameArrays) {
                File file = new File(fileName);
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null result means the command could not be started, and an empty list means it printed
        // nothing. Both count as not rooted.
        ArrayList<String> result = runCommand(new String[]{StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "")});
        if (result != null && result.size() > 0) {
            return true;
        }

        return false;
    }

    /**
     * Runs the command, reads standard output line by line until end of stream, and returns the
     * lines read. Returns null only when exec itself throws; after a read error it keeps the lines
     * gathered so far.
     */
    private static ArrayList<String> runCommand(String[] command) {
        ArrayList<String> list = new ArrayList<>();
        Process process;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            return null;
        }
        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));
        BufferedReader osRes = new BufferedReader(new InputStreamReader(process.getInputStream()));
        try {
            String line;
            while ((line = osRes.readLine()) != null) {
                list.add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed once reading stops, including after a read error.
            process.destroy();
        }
        return list;
    }

    /**
     * TargetApi silences lint for the Lollipop calls, which are guarded by the SDK check below.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(StringDecoder.decode(new byte[]{}, ""));
        if (mConnectivityManager == null)
            return false;
        // The active network must exist and be available before individual networks are inspected.
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo == null)
            return false;
        if (!mNetworkInfo.isAvailable())
            return false;
        boolean isConnected = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Network[] networks = mConnectivityManager.getAllNetworks();
            // On API 21+ any non-VPN network in the CONNECTED state counts, so a connected VPN
            // alone does not make this return true.
            for (Network mNetwork : networks) {
                NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(mNetwork);
                if (networkInfo != null && networkInfo.getType() != ConnectivityManager.TYPE_VPN) {
                    if (networkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
                        isConnected = true;
                        break;
                    }
                }
            }
        } else {
            // Older devices use the per-type list and accept any connected entry.
            NetworkInfo[] mNetworkInfos = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfos == null)
                return false;
            for (NetworkInfo mNetworkInfo2 : mNetworkInfos) {
                if (mNetworkInfo2.isConnected()) {
                    isConnected = true;
                    break;
                }
            }
        }
        return isConnected;
    }

    public static String getScreenResolution(Context context) {
        // getRealMetrics reports the full display size including system bars. The result is the
        // width, a decoded separator, then the height.
        final DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(StringDecoder.decode(new byte[] {}, "")))
                .getDefaultDisplay()
                .getRealMetrics(metrics);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        StringBuilder sb = new StringBuilder();
        sb.append(width)
                .append(StringDecoder.decode(new byte[] {}, ""))
                .append(height);
        return sb.toString();
    }

    /**
     * Same lookup and fallbacks as getAndroidId, but through the app-wide context from
     * ContextHolder. A missing context ends in the exception fallback.
     */
    public static String getAndroidIdFromApp() {
        String result = null;
        try {
            result = Settings.Secure.getString(ContextHolder.getAppContext().getContentResolver(), StringDecoder.decode(new byte[] {}, ""));
            if (TextUtils.isEmpty(result)) {
                result = StringDecoder.decode(new byte[] {}, "");
            }
            return result;
        } catch (Exception e) {
            return StringDecoder.decode(new byte[] {}, "");
        }
    }

    /**
     * Reads a stored string through AppUtils, returning an empty string when none is saved.
     */
    public static String getStoredKey() {
        return AppUtils.getString(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), "");
    }

    /**
     * Builds a two-entry map of the Adjust adid and the Android ID under decoded keys. Returns
     * null only if building the map throws.
     */
    public static Map<String, String> getAdidParams() {
        try {
            String adid = Adjust.getAdid();
            String androidId = getAndroidIdFromApp();
            Map<String, String> mappedParams = new HashMap<String, String>();
            mappedParams.put(StringDecoder.decode(new byte[] {}, ""), adid);
            mappedParams.put(StringDecoder.decode(new byte[] {}, ""), androidId);
            return mappedParams;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getUtdid() {
        return UTDevice.getUtdid(ContextHolder.getAppContext());
    }

    public static String getAppSignatureHash() {
        // Debuggable builds return an empty string without reading the signature.
        if (DebugUtil.isDebug(ContextHolder.getAppContext()))
            return "";
        try {
            Context context = ContextHolder.getAppContext();
            if (context == null) return "";
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            int flags = PackageManager.GET_SIGNATURES;
            PackageInfo packageInfo = null;
            try {
                packageInfo = pm.getPackageInfo(packageName, flags);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Only the first signer certificate is hashed. A lookup failure above leaves
            // packageInfo null; the resulting NullPointerException here is caught by the outer
            // handler, which returns an empty string.
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            InputStream input = new ByteArrayInputStream(cert);
            CertificateFactory cf = null;
            try {
                cf = CertificateFactory.getInstance(StringDecoder.decode(new byte[] {}, ""));
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            X509Certificate c = null;
            try {
                // Parses the raw signature bytes into an X509Certificate, using the factory type
                // named by the decoded string.
                c = (X509Certificate) cf.generateCertificate(input);
            } catch (CertificateException e) {
                e.printStackTrace();
            }
            String signatureHash = null;
            MessageDigest digest = null;
            try {
                digest = MessageDigest.getInstance(StringDecoder.decode(new byte[] {}, ""));
                digest.update(c.getEncoded());
                // The digest of the encoded certificate is Base64-encoded without line breaks. If
                // the algorithm or encoding step throws, signatureHash stays null and null is
                // returned.
                signatureHash = Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (CertificateEncodingException e) {
                e.printStackTrace();
            }
            return signatureHash;
        } catch (Exception e) {
            return "";
        }
    }

    public static String hashString(String message) {
        // getBytes uses the platform default charset, so non-ASCII input is hashed as the bytes of
        // that encoding.
        return hashBytes(message.getBytes());
    }

    public static String hashBytes(byte[] bytes) {
        return toHex(digest(bytes));
    }

    private static byte[] digestString(String message) {
        return digest(message.getBytes());
    }

    /**
     * On NoSuchAlgorithmException the input bytes are returned unchanged, so hashBytes then yields
     * the hex of the raw input rather than of a digest.
     */
    private static byte[] digest(byte[]message) {
        try {
            MessageDigest digest = MessageDigest.getInstance(StringDecoder.decode(new byte[] {}, ""));
            digest.update(message);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Emits two lowercase hex characters per byte, high nibble first. The mask after the unsigned
     * shift is needed because bytes are sign-extended. Example: byte -89 (0xA7) becomes the int
     * 0xFFFFFFA7, which shifts to 0x0FFFFFFA and masks to 0xA, giving "a"; the low nibble gives
     * "7", so the output is "a7".
     */
    private static String toHex(byte[] digest) {
        char[] digits = HEX_DIGITS;
        char[] results = new char[digest.length * 2];
        int index = 0;
        for (byte b : digest) {
            results[index++] = digits[(b >>> 4) & 0x0F];
            results[index++] = digits[b & 0x0F];
        }
        return new String(results);
    }

    public static String getDeviceSuffix() {
        String savedSuffix = AppUtils.getString(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), "");
        // The first call computes and stores the suffix, and later calls return the stored value.
        // The suffix therefore stays fixed even if the Android ID changes.
        if (TextUtils.isEmpty(savedSuffix)) {
            String hashedAndroidId = hashString(getAndroidIdFromApp());
            if (TextUtils.isEmpty(hashedAndroidId)) {
                return "";
            }
            // Keeps only the last hex character of the hash, so the suffix is one of 16 values.
            // For example, a hash ending in "3f" yields "f".
            savedSuffix = hashedAndroidId.substring(hashedAndroidId.length() -1).toLowerCase();
            AppUtils.setString(ContextHolder.getAppContext(), StringDecoder.decode(new byte[] {}, ""), savedSuffix);
        }
        return savedSuffix;
    }

    /**
     * Accepts null or empty input; otherwise requires at most two characters, each from the
     * lowercase HEX_DIGITS set. "0f" passes, while "0F" and "abc" fail.
     */
    public static boolean isHexString(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return true;
        }
        if (suffix.length() > 2) {
            return false;
        }
        String hexDigits = String.valueOf(HEX_DIGITS);
        for (int i = 0; i < suffix.length(); i++) {
            if (!hexDigits.contains(String.valueOf(suffix.charAt(i)))) {
                return false;
            }
        }
        return true;
    }


}
