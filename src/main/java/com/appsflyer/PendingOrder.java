package com.appsflyer;

/** An order that is not owned yet. */
public class PendingOrder {
    public String id;
    /**
     * The order's own id, held apart from id.
     */
    public String orderId;
}
