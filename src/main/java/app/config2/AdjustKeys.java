/*
 * Holds three attribution key names as constants, each decoded once from a byte array when the
 * class loads.
 */
package app.config2;

import app.strings.StringDecoder;

public class AdjustKeys {

   public static final String keyNoOrganicNetwork = StringDecoder.xorToString(new byte[]{}, "");

   public static final String keyNetwork = StringDecoder.xorToString(new byte[]{}, "");

   public static final String keyAttributionTime = StringDecoder.xorToString(new byte[]{}, "");


}
