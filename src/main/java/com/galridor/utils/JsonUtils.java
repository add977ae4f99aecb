/*
 * Lazily creates one shared instance holding a Gson, and parseJson2Obj hands it the text of any
 * CharSequence to build an object of the given class.
 */
package com.galridor.utils;

import com.google.gson.Gson;

/**
 * JSON解析
 */
public class JsonUtils {

    private static JsonUtils instance;
    private Gson gson = new Gson();

    public static JsonUtils shareJsonUtils() {
        if (instance == null) {
            instance = new JsonUtils();
        }
        return instance;
    }

    public <T> T parseJson2Obj(CharSequence json, Class<T> clazz) {
        return gson.fromJson(json.toString(), clazz);
    }
}
