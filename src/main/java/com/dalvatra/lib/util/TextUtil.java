package com.dalvatra.lib.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文本工具
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * @return true when text starts with "{" or "[" and parses as a JSON object or array
     */
    public static boolean isJson(String text) {
        if (text == null) {
            return false;
        }
        try {
            if (text.startsWith("{")) {
                new JSONObject(text);
                return true;
            }
            if (text.startsWith("[")) {
                new JSONArray(text);
                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }
}
