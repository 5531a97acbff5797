package model;

/** A server message: its JSON (payload) and the route it answers or was pushed on. */
public class ResultMessage {
    /**
     * payload stays raw JSON text, and each reader parses it.
     */
    public String payload;
    public String route;
}
