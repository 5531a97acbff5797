package request;

/** Tells the server that the game has used an in-app order. */
public class ConsumePurchaseRequest extends Packet<ConsumePurchaseRequest.Data> {
    /**
     * orderId stays null until the caller sets it.
     */
    public ConsumePurchaseRequest() {
        data = new Data();
    }

    public static class Data {
        public String orderId;
    }
}
