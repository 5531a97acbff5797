/* Stand-in for Play Billing 2.x's SkuDetails: a product as the store describes it (see BillingClient). */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final String price;
    private final long priceMicros;
    private final String currency;
    private final String description;

    /**
     * Built from fields here, whereas Play's constructor takes the JSON string.
     */
    public SkuDetails(String sku, String type, String price, long priceMicros, String currency, String description) {
        this.sku = sku;
        this.type = type;
        this.price = price;
        this.priceMicros = priceMicros;
        this.currency = currency;
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    /** [getPriceAmountMicros] */
    public long jT() {
        return priceMicros;
    }

    /** [getPriceCurrencyCode] */
    public String jU() {
        return currency;
    }

    /** The product's text (the app shows it as the price text). */
    public String jV() {
        return description;
    }

    @Override
    public String toString() {
        return "SkuDetails{" + sku + ", " + type + ", " + price + " " + currency + "}";
    }
}
