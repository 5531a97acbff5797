package connection;

import com.appsflyer.JsonHelper;

/** Sends the billing request packets to the game server over the current session. */
public class SocketClient {

    private static final SocketClient instance = new SocketClient();

    public static SocketClient getInstance() {
        return instance;
    }

    /**
     * True when the packet went out; false when no session is connected. The packet goes as a
     * notify whose route is its class's simple name and whose body is its JSON.
     */
    public boolean sendPacket(Object packet) {
        SessionClient session = SessionClient.getConnected();
        // The route is the class's simple name, so renaming a packet class changes what the server
        // receives. RequestManager.Request goes out on route "Request".
        return session != null && session.notifyServer(packet.getClass().getSimpleName(), JsonHelper.getInstance().toJson(packet));
    }
}
