/*
 * Parses JSON text into an instance of the given class through one shared Gson.
 */
package com.altemex.json;

import com.google.gson.Gson;

public class JsonTool {
    private static final Gson GSON = new Gson();

    private JsonTool() {
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }
}
