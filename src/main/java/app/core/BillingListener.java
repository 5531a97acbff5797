package app.core;

/** What the billing manager tells the game's purchase code. */
public interface BillingListener {
    /** A subscription purchase, as JSON. */
    void onPurchased(String purchaseJson);

    /** An in-app purchase: its data and signature. */
    void onProductInfo(String purchaseData, String signature);

    /** The asked products' details have come. */
    void onInitFinished();

    /**
     * A billing error, given by its code.
     */
    void onError(int code);
}
