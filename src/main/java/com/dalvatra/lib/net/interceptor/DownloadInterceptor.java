package com.dalvatra.lib.net.interceptor;

import com.dalvatra.lib.net.callback.ProgressListener;
import com.dalvatra.lib.net.callback.ResponseProgress;
import com.dalvatra.lib.net.response.ProgressResponseBody;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadInterceptor implements ResponseProgress, Interceptor {
    /**
     * Keyed by the URL string. update() looks listeners up by HttpUrl.toString(), so the url given
     * to expect() must be in that exact form or no progress is delivered. Synchronized, because
     * callers register while network threads look up and remove.
     */
    private static final Map<String, ProgressListener> LISTENERS = Collections.synchronizedMap(new HashMap<>());

    public static void expect(String url, ProgressListener listener) {
        LISTENERS.put(url, listener);
    }

    public static void forget(String url) {
        LISTENERS.remove(url);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl originUrl = request.url();
        // tag为Request时,取其中最初的url
        if (request.tag() != null && (request.tag() instanceof Request)) {
            originUrl = ((Request) request.tag()).url();
        }
        Response response = chain.proceed(request);
        // The wrapping body receives the origin URL and this object, so update() gets the same key
        // the listener was registered under.
        return response.newBuilder().body(
                new ProgressResponseBody(originUrl, response.body(), this)).build();
    }

    @Override
    public void update(HttpUrl url, long current, final long total) {
        String key = url.toString();
        // URLs with no registered listener are skipped silently.
        final ProgressListener listener = LISTENERS.get(key);
        if (listener == null) return;
        // Once current reaches total the entry is removed before the final callback, so later
        // updates for this URL reach nobody.
        if (total <= current) {
            forget(key);
        }
        listener.onProgress(current, total, current == total);
    }
}
