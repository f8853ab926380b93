package com.dalvatra.lib.net.cookie;

import com.dalvatra.lib.net.cookie.cache.CookieCache;
import com.dalvatra.lib.net.cookie.persistence.SharedPrefsCookiePersistor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 内存缓存加SharedPreferences持久化的CookieJar。
 * <p>
 * Every cookie a server sets is kept in memory; persistent ones (with an expiry) are also saved,
 * so a jar created later over the same preferences sends them again. Session cookies live only as
 * long as the jar.
 */
public class PersistentCookieJar implements NetCookieJar {

    private final CookieCache cache;
    private final SharedPrefsCookiePersistor persistor;

    public PersistentCookieJar(CookieCache cache, SharedPrefsCookiePersistor persistor) {
        this.cache = cache;
        this.persistor = persistor;
        this.cache.addAll(persistor.loadAll());
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        cache.addAll(cookies);
        List<Cookie> persistent = new ArrayList<>();
        List<Cookie> session = new ArrayList<>();
        for (Cookie cookie : cookies) {
            if (cookie.persistent()) {
                persistent.add(cookie);
            } else {
                session.add(cookie);
            }
        }
        persistor.saveAll(persistent);
        // A session cookie replaces a stored persistent one of the same key.
        persistor.removeAll(session);
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> expired = new ArrayList<>();
        List<Cookie> valid = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (Iterator<Cookie> it = cache.iterator(); it.hasNext(); ) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                expired.add(cookie);
                it.remove();
            } else if (cookie.matches(url)) {
                valid.add(cookie);
            }
        }
        persistor.removeAll(expired);
        return valid;
    }

    @Override
    public synchronized void clear() {
        cache.clear();
        persistor.clear();
    }
}
