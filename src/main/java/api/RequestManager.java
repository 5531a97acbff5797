/*
 * Sends request packets to the game server and routes each answer back to the callback registered
 * for its path. getInstance builds the single instance and subscribes it to QUERY_RESULT events.
 * post records the callback under the path before sending. onEvent turns each event's data into a
 * Response and hands it to the callback stored under that response's type.
 */
package api;

import java.util.HashMap;
import java.util.Map;

import app.model.ConstantsHolder;
import callback.ResponseCallback;
import connection.SocketClient;
import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import network.ConnectionMonitor;
import request.Packet;
import response.Response;

/** Sends a request to the game server; the session's answer for its path goes to its callback. */
public class RequestManager implements EventListener {

    private static RequestManager instance;

    /**
     * Holds one callback per path. A second post to a path that is still waiting replaces the
     * first callback. Each callback is removed when its answer arrives, so it runs at most once.
     */
    private final Map<String, ResponseCallback> waiting = new HashMap<>();

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
            EventBus.getInstance().addListener(instance, EventType.QUERY_RESULT);
        }
        return instance;
    }

    public void post(String path, ConstantsHolder body, ResponseCallback callback) {
        Request request = new Request();
        request.path = path;
        request.data = body;
        synchronized (waiting) {
            // The callback is registered before sending, so an answer that comes back at once
            // still finds it. When no session takes the packet, the callback is removed again and
            // is never called.
            waiting.put(path, callback);
        }
        if (!SocketClient.getInstance().sendPacket(request)) {
            synchronized (waiting) {
                waiting.remove(path);
            }
        }
    }

    @Override
    public void onEvent(EventType type, Object data) {
        Response response = ConnectionMonitor.toResponse(data);
        ResponseCallback callback;
        synchronized (waiting) {
            callback = waiting.remove(response.type);
        }
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    /** A request packet: the path asked and its body. */
    public static class Request extends Packet<ConstantsHolder> {
        public String path;
    }
}
