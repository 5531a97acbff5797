package request;

/** An in-app purchase for the server to check: the purchase data and its signature. */
public class PendingPurchaseRequest extends Packet<PendingPurchaseRequest.Data> {
    /**
     * All three fields start as null and are filled by the caller.
     */
    public PendingPurchaseRequest() {
        data = new Data();
    }

    public static class Data {
        public String purchaseData;
        public String signature;
        public String packageName;
    }
}
