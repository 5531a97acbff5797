package request;

/** A subscription purchase for the server to verify. */
public class PurchaseVerifyRequest extends Packet<PurchaseVerifyRequest.Data> {
    /**
     * A subclass may replace this with a subtype of Data that carries more fields.
     */
    public PurchaseVerifyRequest() {
        data = new Data();
    }

    public static class Data {
        public String orderId;
        public String packageName;
        public String productId;
        public String purchaseToken;
    }
}
