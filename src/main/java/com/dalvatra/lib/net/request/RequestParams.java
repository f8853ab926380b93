/*
 * A HashMap of request parameters whose boolean overload stores the text "true" or "false".
 */
package com.dalvatra.lib.net.request;

import java.util.HashMap;

/**
 * 请求参数，值都以字符串发送
 */
public class RequestParams extends HashMap<String, String> {

    public String put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }
}
