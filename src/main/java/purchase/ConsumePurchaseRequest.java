package purchase;

/** The consume packet under its other name (request.ConsumePurchaseRequest). */
public class ConsumePurchaseRequest extends request.ConsumePurchaseRequest {
}
