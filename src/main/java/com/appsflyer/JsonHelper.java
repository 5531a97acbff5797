/*
 * Wraps a single shared Gson instance for turning objects into JSON and back.
 */
package com.appsflyer;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to and from objects, over Gson. */
public class JsonHelper {

    private static final JsonHelper INSTANCE = new JsonHelper();

    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return INSTANCE;
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    /**
     * Takes a reflective Type, so generic targets such as a TypeToken's ApiResponse<Payload> keep
     * their type argument.
     */
    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
