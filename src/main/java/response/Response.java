package response;

/** An answer of the game server: its type and its JSON payload. */
public class Response {
    /**
     * When built by ConnectionMonitor.toResponse this is the route, and "" when the message had
     * none.
     */
    public String type;
    public String payload;
}
