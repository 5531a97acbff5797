package purchase;

/** The verify packet under its other name (request.PurchaseVerifyRequest); this form also carries the signature. */
public class PurchaseVerifyRequest extends request.PurchaseVerifyRequest {
    /**
     * The superclass constructor has already set a plain Data; it is replaced with the subtype so
     * that signature can be set.
     */
    public PurchaseVerifyRequest() {
        data = new PurchaseVerifyData();
    }

    /**
     * The inherited field is typed Data, so callers cast to reach signature.
     */
    public static class PurchaseVerifyData extends Data {
        public String signature;
    }
}
