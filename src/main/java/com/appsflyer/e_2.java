package com.appsflyer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to and from objects, over Gson. */
public class e_2 {

    private static final e_2 INSTANCE = new e_2();

    private final Gson gson = new Gson();

    public static e_2 ks() {
        return INSTANCE;
    }

    public String as(Object value) {
        return gson.toJson(value);
    }

    public <T> T b(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T b(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
