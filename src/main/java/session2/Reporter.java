/*
 * Issues requests on AppSession's current client and turns non-null response extras into
 * ResultMessage objects. fetchAll asks for two routes and publishes each result twice on the
 * EventBus, as QUERY_RESULT and as QUERY_RESULT_RELAY. sendWithCallback sends its params as JSON
 * and hands the result to the caller's callback instead. Both public request paths return without
 * doing anything while no client exists. The EventListener and init methods are empty.
 */
package session2;

import codec.PacketCodec;
import com.appsflyer.JsonHelper;
import connection.ResultCallback;
import events2.EventBus;
import events2.EventListener;
import events2.EventType;
import model.RequestParams;
import model.ResultMessage;
import protocol.ResponseListener;
import app.strings.StringDecoder;

public class Reporter implements EventListener {
    private static Reporter instance;

    public static Reporter getInstance() {
        if (instance == null) {
            instance = new Reporter();
        }
        return instance;
    }

    private boolean isAvailable() {
        // Availability means only that AppSession.start has created a client.
        return AppSession.getInstance().getClient() != null;
    }

    private void sendRequest(String route, ResponseListener listener) {
        if (!isAvailable()) {
            return;
        }
        AppSession.getInstance().getClient().request(route, listener);
    }

    private void fetchAndPublish(final String route) {
        // There is no availability check here, so callers must check first, as fetchAll does.
        AppSession.getInstance().getClient().request(route, new ResponseListener() {
            @Override
            public void onResponse(PacketCodec.Packet packet) {
                try {
                    // Responses with no packet or no extra are dropped without notifying anyone.
                    if (packet != null && packet.getExtra() != null) {
                        ResultMessage event = new ResultMessage();
                        event.payload = packet.getExtra().toString();
                        event.route = route;
                        // Both event types carry the same ResultMessage instance.
                        EventBus.getInstance().notifyListeners(EventType.QUERY_RESULT, event);
                        EventBus.getInstance().notifyListeners(EventType.QUERY_RESULT_RELAY, event);
                    }
                } catch (Exception e) {
                    // Exceptions, including ones thrown by EventBus listeners, are printed and
                    // swallowed.
                    e.printStackTrace();
                }
            }
        });
    }

    public void fetchAll() {
        if (!isAvailable()) {
            return;
        }
        fetchAndPublish(StringDecoder.xorToString(new byte[]{}, ""));
        fetchAndPublish(StringDecoder.xorToString(new byte[]{}, ""));
    }

    @Override
    public void onEvent(EventType type, Object param) {
    }

    public void init() {
    }

    public void sendWithCallback(final String route, RequestParams param, final ResultCallback callback) {
        if (!isAvailable()) {
            return;
        }
        // JsonHelper turns param into the JSON string sent with the request.
        AppSession.getInstance().getClient().requestWithParams(route, JsonHelper.getInstance().toJson(param), new ResponseListener() {
            @Override
            public void onResponse(PacketCodec.Packet packet) {
                try {
                    if (packet != null && packet.getExtra() != null) {
                        ResultMessage event = new ResultMessage();
                        event.payload = packet.getExtra().toString();
                        event.route = route;
                        // A null callback is allowed, and the response is then discarded.
                        if (callback != null) {
                            callback.onResult(event);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
