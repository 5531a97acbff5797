package network;

import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import model.ResultMessage;
import push.PushMessage;
import response.Response;

/**
 * Passes the game-server session's events on to the billing code: a connected session as
 * INIT_COMPLETE and CONNECTION_STATUS (SESSION_READY), a received message as PUSH_MESSAGE,
 * PAYMENT_RESPONSE and EXPIRE_CHECK.
 */
public class ConnectionMonitor implements EventListener {

    public enum ConnectionEvent {
        SESSION_READY
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ConnectionMonitor instance = new ConnectionMonitor();

    public static ConnectionMonitor getInstance() {
        return instance;
    }

    public void start() {
        EventBus.getInstance().addListener(this, EventType.CONNECTED);
        EventBus.getInstance().addListener(this, EventType.MESSAGE_RECEIVED);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        EventBus bus = EventBus.getInstance();
        switch (type) {
            case CONNECTED:
                // INIT_COMPLETE goes out before CONNECTION_STATUS, so listeners of the status can
                // count on the first having run.
                bus.notifyListeners(EventType.INIT_COMPLETE, null);
                bus.notifyListeners(EventType.CONNECTION_STATUS, ConnectionEvent.SESSION_READY);
                break;
            case MESSAGE_RECEIVED:
                // data must be a ResultMessage; anything else throws ClassCastException here, and
                // null throws NullPointerException inside toResponse.
                Response response = toResponse(data);
                PushMessage push = new PushMessage();
                push.type = response.type;
                push.payload = response.payload;
                // Push listeners hear the message first, then payment listeners get the same route
                // and payload as a Response, and only after both comes EXPIRE_CHECK.
                bus.notifyListeners(EventType.PUSH_MESSAGE, push);
                bus.notifyListeners(EventType.PAYMENT_RESPONSE, response);
                bus.notifyListeners(EventType.EXPIRE_CHECK, null);
                break;
            default:
                break;
        }
    }

    /** A session message (payload: the JSON text, route: the one asked or pushed on) as a Response. */
    public static Response toResponse(Object message) {
        ResultMessage m = (ResultMessage) message;
        Response response = new Response();
        // A null route becomes "", so type is never null for listeners.
        response.type = m.route == null ? "" : m.route;
        response.payload = m.payload;
        return response;
    }
}
