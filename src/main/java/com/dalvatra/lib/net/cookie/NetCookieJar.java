package com.dalvatra.lib.net.cookie;

import okhttp3.CookieJar;

/**
 * NetClient使用的CookieJar，可以清空保存的cookie
 */
public interface NetCookieJar extends CookieJar {

    /**
     * Drops every cookie the jar holds, so later requests carry none until a server sets new ones.
     */
    void clear();
}
