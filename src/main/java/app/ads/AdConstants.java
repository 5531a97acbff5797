/*
 * Holds two string constants, each decoded once by StringDecoder when the class is first loaded.
 */
package app.ads;

import app.strings.StringDecoder;

public class AdConstants {
    static {
        mediationTag    = StringDecoder.xorToString(new byte[]{ }
		,"");
        miscTag         = StringDecoder.xorToString(new byte[]{ }
		,"");
    }
    public static final String mediationTag;
    public static final String miscTag;
}
