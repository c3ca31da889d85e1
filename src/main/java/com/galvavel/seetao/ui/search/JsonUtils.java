package com.galvavel.seetao.ui.search;

import com.galvavel.seetao.model.entities.Entity;

/**
 * Gson round trip for objects passed through fragment arguments as text.
 */
public class JsonUtils {

    public static String toJson(Object object) {
        return Entity.GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return Entity.GSON.fromJson(json, cls);
    }
}
