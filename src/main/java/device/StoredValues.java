package device;

import strings.ObfuscatedString;

/**
 * Accessors for values stored through {@link DeviceUtils}.
 */
public class StoredValues {
    /**
     * Gets a stored string value.
     *
     * @return The stored string, or an empty string if none is stored.
     */
    public static String getStoredString() {
        return DeviceUtils.getString(AppContext.getContext(), ObfuscatedString.get(new byte[]{}, ""), "");
    }


    /**
     * Gets a stored long value.
     *
     * @return The stored value, or -1 if none is stored.
     */
    public static long getStoredLong() {
        return DeviceUtils.getLong(AppContext.getContext(), ObfuscatedString.get(new byte[]{}, ""), -1L);
    }

    public static String getStoredAltString() {
        return DeviceUtils.getString(AppContext.getContext(), ObfuscatedString.get(new byte[]{}, ""), "");
    }
}
