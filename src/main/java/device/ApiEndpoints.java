/*
 * Holds shared constants for event reporting: request paths, two host values and a message code.
 * The strings are decoded once, when the class is first loaded, and cannot change afterwards.
 */
package device;

import app.strings.StringDecoder;

public class ApiEndpoints {

    public static final String REPORT_EVENTS_PATH;
    /**
     * EventQueue posts and handles this Message.what value to ask its worker thread for a flush.
     */
    public static final int FLUSH_WHAT = 1;
    public static final String MSG_ID_PATH;
    public static final String USER_MSG_ID_PATH;
    public static final String USER_REPORT_PATH;
    public static final String PRIMARY_HOST;
    public static final String SECONDARY_HOST;

    static {
        REPORT_EVENTS_PATH = StringDecoder.xorToString(new byte[] { }, "");
        MSG_ID_PATH = StringDecoder.xorToString(new byte[] { }, "");
        USER_MSG_ID_PATH = StringDecoder.xorToString(new byte[] { }, "");
        USER_REPORT_PATH = StringDecoder.xorToString(new byte[] { }, "");
        PRIMARY_HOST = StringDecoder.xorToString(new byte[] { }, "");
        SECONDARY_HOST = StringDecoder.xorToString(new byte[] { }, "");
    }
}
