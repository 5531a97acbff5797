package connection;

import android.util.Log;

import net.renvatec.ProtocolClient;
import protocol.MessageListener;
import protocol.ResponseListener;

import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/** One session with the game server over a ProtocolClient: handshake, requests, pushes. */
public class SessionClient {

    /** The game server's address (ws://host:port); none by default, and then nothing connects. */
    public static String serverAddress = null;

    /** Routes of the two notifies below; the server's names for them are not in the app. */
    public static final String ROUTE_LOG = "log";
    public static final String ROUTE_USER_ID = "setUserId";

    private static final String TAG = "SessionClient";
    private static volatile SessionClient connected;

    private final ProtocolClient client;
    private boolean verbose;
    private volatile ConnectionListener connectionListener;
    private volatile MessageListener messageListener;

    public SessionClient() {
        // With no address there is no client: every send does nothing, and this session can never
        // be the connected one.
        client = serverAddress == null ? null : new ProtocolClient(URI.create(serverAddress));
        if (client == null) {
            return;
        }
        client.setReadyListener(() -> {
            // Set before the listener hears of it, so getConnected already returns this session
            // inside onConnected.
            connected = this;
            trace("connected");
            // Read once so a recycle on another thread cannot clear it between the null check and
            // the call.
            ConnectionListener listener = connectionListener;
            if (listener != null) {
                listener.onConnected(this, client.getHandshake());
            }
        });
        client.setJsonMessageListener((source, message) -> {
            trace("push " + message);
            MessageListener listener = messageListener;
            if (listener != null) {
                // String.valueOf passes a null message on as "null".
                listener.onMessage(String.valueOf(message));
            }
        });
        client.setErrorListener(message -> Log.w(TAG, message));
        client.setFailureListener((status, message) -> Log.w(TAG, "handshake refused: " + status + " " + message));
    }

    /** The session whose handshake was done last, while it stays connected; else null. */
    public static SessionClient getConnected() {
        SessionClient session = connected;
        // Only a session with a client is ever stored here. It stops being returned once its
        // client is no longer ready, even without a recycle.
        return session != null && session.client.isReady() ? session : null;
    }

    /** The route of the push being handed to the message listener. */
    public String getPushRoute() {
        return client == null ? null : client.getPushRoute();
    }

    public void setVerboseLogging(boolean verbose) {
        this.verbose = verbose;
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void connect() {
        if (client == null) {
            Log.w(TAG, "no server address");
            return;
        }
        trace("connect " + serverAddress);
        client.connect();
    }

    /** Closes the session; its listeners hear nothing more. */
    public void recycle() {
        // Listeners are cleared before close, so callbacks that close raises find none.
        connectionListener = null;
        messageListener = null;
        // Cleared only if still this session, so recycling an older session leaves a newer
        // connected one in place.
        if (connected == this) {
            connected = null;
        }
        if (client != null) {
            client.close();
        }
    }

    /** Sends bytes as they are (a frame the caller built). */
    public void send(ByteBuffer data) {
        // Consumes the buffer's remaining bytes, moving its position to the limit even when there
        // is no client.
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        if (client != null) {
            client.write(bytes);
        }
    }

    public void log(int crash, String event) {
        // A LinkedHashMap keeps crash before event in the JSON.
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("crash", crash);
        body.put("event", event);
        notifyServer(ROUTE_LOG, new JSONObject(body).toString());
    }

    public void setUserId(String id) {
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("id", id);
        notifyServer(ROUTE_USER_ID, new JSONObject(body).toString());
    }

    public void request(String route, ResponseListener listener) {
        // An empty JSON object serves as the params.
        requestWithParams(route, "{}", listener);
    }

    public void requestWithParams(String route, String jsonParams, ResponseListener listener) {
        trace("request " + route + " " + jsonParams);
        if (client != null) {
            client.request(route, jsonParams, listener);
        }
    }

    /** A message on a route that gets no answer; false when it could not go out. */
    boolean notifyServer(String route, String json) {
        trace("notify " + route + " " + json);
        // False without a client; otherwise whatever the client reports.
        return client != null && client.sendNotify(route, json);
    }

    private void trace(String message) {
        if (verbose) {
            Log.v(TAG, message);
        }
    }
}
