package dto;

import java.util.List;

/** The server's answer with the owned products' states. */
public class ResponseEnvelope {
    public int code;
    public String message;
    public Data data;

    /**
     * Wraps the item list so that it sits under the answer's data field.
     */
    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public String id;
        public long purchaseTime;
        public long expiryTime;
    }
}
