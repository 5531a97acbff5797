package com.appsflyer;

/** An owned item with the time it expires at. */
public class n_2 {
    public String id;
    public long expireTime;
}
