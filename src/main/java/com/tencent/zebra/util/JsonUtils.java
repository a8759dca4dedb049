/*
 * Shares one Gson instance across all callers. The TypeToken overload keeps generic types such as
 * List<Foo> that a Class can't express.
 */
package com.tencent.zebra.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to and from objects with Gson.
 */
public final class JsonUtils {
    private static final Gson GSON = new Gson();

    private JsonUtils() {
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    public static <T> T fromJson(String json, TypeToken<T> type) {
        return GSON.fromJson(json, type.getType());
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }
}
