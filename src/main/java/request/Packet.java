package request;

/** A packet for the game server; its data is built by each kind's constructor. */
public class Packet<D> {
    /**
     * Public and not final: each kind's constructor assigns it, and a subclass may replace it with
     * a subtype.
     */
    public D data;
}
