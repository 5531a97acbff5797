package model;

/** A purchased item as the server's config lists it. */
public class PurchaseItem {
    /**
     * One purchase: its product id, its expiry and the order it came from.
     */
    public static class PurchaseItemData {
        public String id;
        public long expireSeconds;
        public String orderId;
    }
}
