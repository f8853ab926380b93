package com.dalvatra.lib.net.model;

import com.dalvatra.lib.net.enums.NetRequestEnum;

/**
 * 一个接口的描述：请求方式和地址
 */
public interface HttpInterface {

    NetRequestEnum getRequestMethod();

    /**
     * A path joined to the client's base URL, or a full URL when {@link #isFullUrl()} is true. It
     * may hold format specifiers filled from the request's data arguments.
     */
    String getUrl();

    boolean isFullUrl();
}
