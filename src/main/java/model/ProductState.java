package model;

/** The state of an owned product, as handed to the game. */
public class ProductState {
    /**
     * Holds the same fields as ResponseEnvelope.Item, in the form handed to the game.
     */
    public static class Entry {
        public String id;
        public long purchaseTime;
        public long expiryTime;
    }
}
