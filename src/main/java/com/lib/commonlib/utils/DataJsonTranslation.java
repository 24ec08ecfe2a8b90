/*
 * Converts between JSON text and objects with one shared Gson instance.
 */
package com.lib.commonlib.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class DataJsonTranslation {
    private static final Gson gson = new Gson();

    /**
     * Null for text that is no JSON of the type.
     */
    public static <T> T jsonToObject(String json, Class<T> type) {
        try {
            // Only malformed or mismatched JSON is caught; Gson returns null for null or empty
            // input without throwing.
            return gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            MLog.e("json error : " + json);
            return null;
        }
    }

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
