package model;

/** A server message: its JSON (pk) and the route it answers or was pushed on (requestKey). */
public class ResultMessage {
    public String pk;
    public String requestKey;
}
