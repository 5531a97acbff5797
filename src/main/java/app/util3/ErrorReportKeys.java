/*
 * Exposes one constant key string, decoded once when the class loads.
 */
package app.util3;

import app.strings.StringDecoder;

public class ErrorReportKeys {

    public static final String reportErrorKey = StringDecoder.xorToString(new byte[] { }, "");

}
