/*
 * Holds four decoded string constants, computed once when the class first loads, and a check of
 * whether the running app's package name equals either of two decoded names. The check compares
 * with TextUtils.equals, so it is exact and case-sensitive.
 */
package app.core;

import android.content.Context;
import android.text.TextUtils;

import app.strings.StringDecoder;

public final class PackageChecks {
    public static final String firstValue = StringDecoder.decode(new byte[]{}, "");
    public static final String secondValue = StringDecoder.decode(new byte[]{}, "");
    public static final String thirdValue = StringDecoder.decode(new byte[]{}, "");
    public static final String fourthValue = StringDecoder.decode(new byte[]{}, "");

    public static boolean isTrustedPackage(Context context) {
        return (TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName())
                || TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName()));
    }
}
