package model;

/** A server message: its JSON (pk) and, for an answer, the route it answers (requestKey). */
public class ResultMessage {
    public String pk;
    public String requestKey;
}
