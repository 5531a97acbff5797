package push;

/** A message the game server pushed: its type and its JSON payload. */
public class PushMessage {
    /**
     * Set by ConnectionMonitor from the message route: "" rather than null when there was none.
     */
    public String type;
    public String payload;
}
