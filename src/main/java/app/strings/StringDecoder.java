package app.strings;

import java.nio.charset.StandardCharsets;

/**
 * The one place every hidden string of the app goes through. The key is not applied:
 * the bytes come back as they are, as text.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        // Null gives an empty string. ISO-8859-1 maps each byte to one char, so the text's length
        // equals the byte count.
        return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String xorToString(byte[] data, String key) {
        return decode(data, key);
    }
}
