/*
 * Holds the websocket protocol's status codes and the strings used as JSON keys, message types and
 * roles, and builds the client-info object. The static initializer assigns most strings before any
 * field is read, and buildClientInfo uses those assigned values.
 */
package net.renvatec;

import app.strings.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Konstanten im WebSockets Protokoll.
 *
 */
public class ProtocolConstants {

    // Status Codes.
    public static final int statusOk = 200;
    public static final int statusServerError = 500;
    public static final int statusNotImplemented = 501;

    // ClientInfo.
    public static String libraryName = "java-websocket";
    public static String libraryVersion = "";
    public static String clientInfoKey = "";

    // Client Attribute
    public static String typeKey = "type";
    public static String versionKey = "version";

    public static final String heartbeatType;
    public static final String dictType;
    public static final String protosType;
    public static final String versionType;

    // Message roles.
    public static final String serverRole;
    public static final String clientRole;

    /**
     * Other code can reassign this and the other non-final fields, which changes the keys that
     * later buildClientInfo calls use.
     */
    public static String userKey = "user";
    public static final String codeKey;

    static {
        // These assignments overwrite the inline values of the non-final fields, and the final
        // fields get their only value here.
        libraryName = StringDecoder.xorToString(new byte[] {}, "");
        libraryVersion = StringDecoder.xorToString(new byte[] {}, "");
        clientInfoKey = StringDecoder.xorToString(new byte[] {}, "");
        typeKey = StringDecoder.xorToString(new byte[] {}, "");
        versionKey = StringDecoder.xorToString(new byte[] {}, "");
        heartbeatType = StringDecoder.xorToString(new byte[] {}, "");
        dictType = StringDecoder.xorToString(new byte[] {}, "");
        protosType = StringDecoder.xorToString(new byte[] {}, "");
        versionType = StringDecoder.xorToString(new byte[] {}, "");
        serverRole = StringDecoder.xorToString(new byte[] {}, "");
        clientRole = StringDecoder.xorToString(new byte[] {}, "");
        userKey = StringDecoder.xorToString(new byte[] {}, "");
        codeKey = StringDecoder.xorToString(new byte[] {}, "");
    }

    /**
     * Baut den Client-Info-Block.
     */
    public static JSONObject buildClientInfo() throws JSONException {
        // The root holds the info object under clientInfoKey and a user object under userKey.
        JSONObject root = new JSONObject();

        JSONObject info = new JSONObject();
        // info maps typeKey to libraryName and versionKey to libraryVersion.
        info.put(typeKey, libraryName);
        info.put(versionKey, libraryVersion);

        // Nothing is added to user, so it is stored as an empty object.
        JSONObject user = new JSONObject();

        root.put(clientInfoKey, info);
        root.put(userKey, user);

        return root;
    }
}
