package purchase;

/** The pending-purchase packet under its other name (request.PendingPurchaseRequest). */
public class PendingPurchaseRequest extends request.PendingPurchaseRequest {
}
