package com.dalvatra.lib.net.cookie.cache;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Cookie;

/**
 * 内存中的cookie，同名、同domain、同path的cookie只保留最新的一个（RFC 6265 5.3）
 */
public class CookieCache implements Iterable<Cookie> {

    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    /**
     * The key a cookie is stored under: a newer cookie with the same key replaces the older one.
     */
    public static String keyOf(Cookie cookie) {
        return cookie.name() + "|" + cookie.domain() + "|" + cookie.path();
    }

    public void addAll(Collection<Cookie> newCookies) {
        for (Cookie cookie : newCookies) {
            cookies.put(keyOf(cookie), cookie);
        }
    }

    public void clear() {
        cookies.clear();
    }

    /**
     * Its remove() drops the current cookie from the cache.
     */
    @Override
    public Iterator<Cookie> iterator() {
        return cookies.values().iterator();
    }
}
