package device;

import app.core.AppUtils;
import app.strings.StringDecoder;

/**
 * Accessors for values stored through {@link app.core.AppUtils}.
 */
public class StoredValues {
    /**
     * Gets a stored string value.
     *
     * @return The stored string, or an empty string if none is stored.
     */
    public static String getStoredString() {
        return AppUtils.getString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }


    /**
     * Gets a stored long value.
     *
     * @return The stored value, or -1 if none is stored.
     */
    public static long getStoredLong() {
        return AppUtils.getLong(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), -1L);
    }

    public static String getStoredAltString() {
        return AppUtils.getString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
    }
}
