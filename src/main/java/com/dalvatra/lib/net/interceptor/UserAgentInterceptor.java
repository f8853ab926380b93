/*
 * An OkHttp interceptor that sends each request with the User-Agent value given to the
 * constructor, building a modified copy of the request and passing that copy down the chain.
 */
package com.dalvatra.lib.net.interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 给每个请求设置User-Agent，替换掉OkHttp默认的值
 */
public class UserAgentInterceptor implements Interceptor {

    private static final String USER_AGENT = "User-Agent";

    private final String userAgent;

    public UserAgentInterceptor(String userAgent) {
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any User-Agent already on the request rather than adding a second
        // line, so there is one value.
        Request request = chain.request().newBuilder()
                .header(USER_AGENT, userAgent)
                .build();
        return chain.proceed(request);
    }
}
