/*
 * Defines seven public static final String constants, three named after ad formats and four after
 * ad events. Each one is built once during class initialization by passing a byte array and a key
 * to StringDecoder.xorToString, so every reader shares the same decoded values.
 */
package ads;

import app.strings.StringDecoder;

public class AdKeys {
    public static final String BANNER       = StringDecoder.xorToString(new byte[]{

    }, "");
    public static final String INTERSTITIAL = StringDecoder.xorToString(new byte[]{

    }, "");
    public static final String VIDEO = StringDecoder.xorToString(new byte[]{

    }, "");

    public static final String REQUEST    = StringDecoder.xorToString(new byte[]{

    }, "");
    public static final String CLICK      = StringDecoder.xorToString(new byte[]{

    }, "");
    public static final String IMPRESSION = StringDecoder.xorToString(new byte[]{

    }, "");
    public static final String REVENUE    = StringDecoder.xorToString(new byte[]{

    }, "");
}
