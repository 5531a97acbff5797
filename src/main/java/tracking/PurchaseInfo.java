package tracking;

/** A purchase's tag and product id. */
public class PurchaseInfo {
    public String tag;
    public String sku;
}
