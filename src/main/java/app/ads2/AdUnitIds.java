/*
 * Holds ad network identifiers as constants, and StringDecoder.decode produces each one once when
 * the class is first loaded. Every reader then sees the same fixed value for the life of the
 * process.
 */
package app.ads2;

import app.strings.StringDecoder;

public class AdUnitIds {
    public static final String MAX_UNIT_ID_BANNER;
    public static final String MAX_UNIT_ID_INTERSTITIAL;
    public static final String MAX_UNIT_ID_REWARD;

    public static final String TOPON_APP_ID;
    public static final String TOPON_APP_KEY;
    public static final String TOPON_UNIT_ID_BANNER;
    public static final String TOPON_UNIT_ID_INTERSTITIAL;
    public static final String TOPON_UNIT_ID_REWARD;


    static {
        // Decoding runs in the static initializer, so the constants are final once the class has
        // loaded. Any exception thrown by a decode call here surfaces as a class initialization
        // error on first access.
        MAX_UNIT_ID_BANNER = StringDecoder.decode(new byte[]{}, "");
        MAX_UNIT_ID_INTERSTITIAL = StringDecoder.decode(new byte[]{}, "");
        MAX_UNIT_ID_REWARD = StringDecoder.decode(new byte[]{}, "");

        TOPON_APP_ID = StringDecoder.decode(new byte[]{}, "");
        TOPON_APP_KEY = StringDecoder.decode(new byte[]{}, "");
        TOPON_UNIT_ID_BANNER = StringDecoder.decode(new byte[]{}, "");
        TOPON_UNIT_ID_INTERSTITIAL = StringDecoder.decode(new byte[]{}, "");
        TOPON_UNIT_ID_REWARD = StringDecoder.decode(new byte[]{}, "");
    }


}
