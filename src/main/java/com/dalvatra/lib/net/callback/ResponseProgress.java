package com.dalvatra.lib.net.callback;

import okhttp3.HttpUrl;

/**
 * 响应体读取进度，按请求url回调
 */
public interface ResponseProgress {

    /**
     * Called on every read of the body of the request to url, total being -1 when the length is
     * unknown.
     */
    void update(HttpUrl url, long current, long total);
}
