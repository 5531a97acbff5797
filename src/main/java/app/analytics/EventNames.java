/*
 * Provides analytics event names as string constants, each produced once by StringDecoder.decode
 * while the class is initialized. The fields form two blocks of nine that match member for member,
 * the second under names prefixed with newUser. There are no methods and no mutable state; other
 * code only reads these fields.
 */
package app.analytics;

import app.strings.StringDecoder;

public class EventNames {
    /**
     * Static finals are set in declaration order during class initialization, so the first access
     * to any one field runs every decode call in this class.
     */
    public static final String userLauncherApp = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnSocketStart = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnSocketConnected = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnHandshakeStart = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnHandshakeSucceed = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnLoginStart = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnLoginSucceed = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnSocketConnectedTime = StringDecoder.decode(new byte[]{}, "");
    public static final String userConnFirstLoginSucceedTime = StringDecoder.decode(new byte[]{}, "");

    public static final String newUserLauncherApp = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnSocketStart = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnSocketConnected = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnHandshakeStart = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnHandshakeSucceed = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnLoginStart = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnLoginSucceed = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnSocketConnectedTime = StringDecoder.decode(new byte[]{}, "");
    public static final String newUserConnFirstLoginSucceedTime = StringDecoder.decode(new byte[]{}, "");
}
