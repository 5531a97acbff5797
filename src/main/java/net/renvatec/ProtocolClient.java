/*
 * Speaks a framed protocol over a WebSocket. On open it sends client info as a handshake frame;
 * the server's answer either closes the socket or is acknowledged, which starts a heartbeat and
 * releases the frames queued before it. Requests get increasing ids, and each listener waits in
 * pending until a response packet with that id arrives. Pushes go to the message listener, with
 * their route held in pushRoute. The ready flag and the queue are guarded by the instance lock,
 * and onClose clears ready and pending and stops the heartbeat.
 */
package net.renvatec;

import codec.MessageCodec;
import codec.PacketCodec;
import protocol.ResponseListener;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * WebSocket Client im Protokoll des Spielservers: Handshake, Heartbeat, Requests und Pushes
 * in MessageCodec Frames. Was vor dem Handshake gesendet wird, wartet bis dahin.
 *
 */
public class ProtocolClient extends WebSocketClient {

    /**
     * A concurrent map, because request adds entries from caller threads while onData removes them
     * on the socket thread.
     */
    private final Map<Integer, ResponseListener> pending = new ConcurrentHashMap<Integer, ResponseListener>();
    /**
     * Holds frames written before the handshake finished; it is only touched under this object's
     * lock.
     */
    private final List<byte[]> queue = new ArrayList<byte[]>();
    /**
     * Incremented under the lock, so the first id is 1 and no two concurrent requests share one.
     */
    private int lastId;
    private boolean ready;
    private JSONObject handshake;
    private Timer heartbeat;
    /**
     * Volatile so that a getPushRoute call from another thread sees the route set just before the
     * listener call.
     */
    private volatile String pushRoute;

    private ReadyListener readyListener;
    private ErrorListener errorListener;
    private FailureListener failureListener;
    private JsonMessageListener messageListener;

    public ProtocolClient(URI server) {
        super(server);
    }

    public void setReadyListener(ReadyListener listener) {
        readyListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void setFailureListener(FailureListener listener) {
        failureListener = listener;
    }

    public void setJsonMessageListener(JsonMessageListener listener) {
        messageListener = listener;
    }

    /** Handshake done and the socket still open. */
    public boolean isReady() {
        // Both conditions must hold: ready is cleared only in onClose, while isOpen reflects the
        // socket itself.
        return ready && isOpen();
    }

    /** The server's handshake answer. */
    public JSONObject getHandshake() {
        return handshake;
    }

    /** The route of the push being handed to the message listener. */
    public String getPushRoute() {
        return pushRoute;
    }

    /** Sends a request; its answer goes to the listener. */
    public boolean request(String route, String body, ResponseListener listener) {
        int id;
        synchronized (this) {
            id = ++lastId;
        }
        if (listener != null) {
            // The listener is registered before writing so that a fast answer finds it; if the
            // write fails, the entry stays until onClose clears pending.
            pending.put(id, listener);
        }
        return write(MessageCodec.buildFrame(MessageCodec.TYPE_DATA, PacketCodec.encode(PacketCodec.TYPE_REQUEST, id, route, body)));
    }

    /** Sends a message that gets no answer. */
    public boolean sendNotify(String route, String body) {
        // Notify packets carry id 0 and register no listener, so any answer would find nothing in
        // pending.
        return write(MessageCodec.buildFrame(MessageCodec.TYPE_DATA, PacketCodec.encode(PacketCodec.TYPE_NOTIFY, 0, route, body)));
    }

    /** Sends a frame now, or after the handshake; false when it could not go out. */
    public synchronized boolean write(byte[] frame) {
        // Before the handshake a frame is queued, and reported as sent, unless the socket is
        // already closing or closed.
        if (!ready) {
            if (isClosing() || isClosed()) {
                return false;
            }
            queue.add(frame);
            return true;
        }
        try {
            send(frame);
            return true;
        } catch (WebsocketNotConnectedException e) {
            // A socket that dropped after the handshake makes write return false instead of
            // throwing.
            return false;
        }
    }

    @Override
    public void onOpen(ServerHandshake serverHandshake) {
        try {
            // The handshake frame goes out through send, not write, because write would queue it
            // behind the very handshake it starts.
            send(MessageCodec.buildFrame(MessageCodec.TYPE_HANDSHAKE, MessageCodec.encodeUtf8(ProtocolConstants.buildClientInfo().toString())));
        } catch (JSONException e) {
            // A JSON error while building the client info is reported to the error listener, and
            // then the socket closes.
            onError(e);
            close();
        }
    }

    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onMessage(ByteBuffer bytes) {
        // Copies the remaining bytes, moving the buffer's position to its limit.
        byte[] data = new byte[bytes.remaining()];
        bytes.get(data);
        MessageCodec.Frame frame = MessageCodec.parseFrame(data);
        switch (frame.getType()) {
            case MessageCodec.TYPE_HANDSHAKE:
                onHandshake(frame.getBody());
                break;
            case MessageCodec.TYPE_DATA:
                onData(PacketCodec.decode(frame.getBody()));
                break;
            case MessageCodec.TYPE_KICK:
                close();
                break;
            // Other frame types, such as heartbeats from the server, are ignored.
            default:
                break;
        }
    }

    private void onHandshake(byte[] body) {
        JSONObject answer;
        try {
            answer = new JSONObject(MessageCodec.decodeUtf8(body));
        } catch (JSONException e) {
            onError(e);
            close();
            return;
        }
        // optInt reads a missing or non-numeric code as 0, which is then compared like any other
        // code.
        int code = answer.optInt(ProtocolConstants.codeKey);
        if (code != ProtocolConstants.statusOk) {
            if (failureListener != null) {
                failureListener.onFailure(code, answer.toString());
            }
            close();
            return;
        }
        handshake = answer;
        // The ack is sent directly because ready is still false here and write would queue it.
        send(MessageCodec.buildFrame(MessageCodec.TYPE_HANDSHAKE_ACK, null));
        JSONObject sys = answer.optJSONObject(ProtocolConstants.clientInfoKey);
        // The heartbeat interval comes in seconds from the nested object; 0 or absent means no
        // heartbeat. For example, 30 sends a frame every 30000 ms, the first one 30 s after the
        // handshake.
        int seconds = sys == null ? 0 : sys.optInt(ProtocolConstants.heartbeatType);
        if (seconds > 0) {
            // A daemon timer, so it does not keep the process alive.
            heartbeat = new Timer(true);
            heartbeat.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Goes through write, so once the socket is gone this returns false quietly
                    // rather than throwing.
                    write(MessageCodec.buildFrame(MessageCodec.TYPE_HEARTBEAT, null));
                }
            }, seconds * 1000L, seconds * 1000L);
        }
        // Setting ready and flushing in one locked block keeps a concurrent write from sending
        // ahead of the queued frames.
        synchronized (this) {
            ready = true;
            for (byte[] frame : queue) {
                send(frame);
            }
            queue.clear();
        }
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    private void onData(PacketCodec.Packet packet) {
        if (packet.type == PacketCodec.TYPE_RESPONSE) {
            // remove ensures each listener fires at most once; an answer with an unknown id is
            // dropped.
            ResponseListener listener = pending.remove(packet.id);
            if (listener != null) {
                listener.onResponse(packet);
            }
        } else if (packet.type == PacketCodec.TYPE_PUSH && messageListener != null) {
            pushRoute = packet.route;
            // The cast requires a push packet's extra to be a JSONObject.
            messageListener.onMessage(this, (JSONObject) packet.getExtra());
        }
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        synchronized (this) {
            // Once ready is false, later writes see a closed socket and return false instead of
            // queueing.
            ready = false;
        }
        if (heartbeat != null) {
            heartbeat.cancel();
        }
        // Requests still waiting never get a callback.
        pending.clear();
    }

    @Override
    public void onError(Exception ex) {
        if (errorListener != null) {
            // The listener gets the exception's toString text, or "null" if the exception is null.
            errorListener.onError(String.valueOf(ex));
        }
    }
}
