package com.appsflyer;

/** An owned item with the time it expires at. */
public class ActiveItem {
    public String id;
    /**
     * When the item stops being owned.
     */
    public long expireTime;
}
