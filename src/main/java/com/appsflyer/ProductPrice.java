package com.appsflyer;

/** A product with its price, as handed to the game. */
public class ProductPrice {
    /**
     * The product the other fields belong to.
     */
    public String id;
    public String Ie;
    public String If;
    public String type;
}
