package connection;

import org.json.JSONObject;

/** Told when a session's handshake with the game server is done. */
public interface ConnectionListener {

    /** params: the server's handshake answer. */
    void onConnected(SessionClient conn, JSONObject params);
}
