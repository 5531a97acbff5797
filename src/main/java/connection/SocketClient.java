package connection;

/** Sends the billing request packets to the game server over the current session. */
public class SocketClient {

    private static final SocketClient instance = new SocketClient();

    public static SocketClient getInstance() {
        return instance;
    }

    /** True when the packet went out; false when no session is connected. */
    public boolean sendPacket(Object packet) {
        return false;
    }
}
