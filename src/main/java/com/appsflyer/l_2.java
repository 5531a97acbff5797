package com.appsflyer;

/** An order that is not owned yet. */
public class l_2 {
    public String id;
    public String orderId;
}
