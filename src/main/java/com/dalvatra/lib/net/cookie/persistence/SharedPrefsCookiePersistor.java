/*
 * Stores each persistent cookie as a JSON string in a private preferences file, under the same
 * name|domain|path key that CookieCache uses, so saving a cookie overwrites the stored one it
 * replaces in memory. PersistentCookieJar loads everything once when it is built, then saves
 * persistent cookies and removes session or expired ones as responses and requests pass through.
 * Writes go through apply(), so they take effect in memory at once and reach disk asynchronously.
 */
package com.dalvatra.lib.net.cookie.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvatra.lib.net.cookie.cache.CookieCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 把持久cookie保存在SharedPreferences中，每个cookie一条，key与{@link CookieCache#keyOf(Cookie)}相同
 */
public class SharedPrefsCookiePersistor {

    private static final String PREFS_NAME = "CookiePersistence";

    private final SharedPreferences sharedPreferences;

    public SharedPrefsCookiePersistor(Context context) {
        this.sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Cookies that expired while stored, or that cannot be read back, are dropped from the
     * preferences and not returned.
     */
    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        List<String> stale = new ArrayList<>();
        long now = System.currentTimeMillis();
        // getAll returns every entry in the file; String.valueOf turns a non-string value into
        // text that decode then rejects as unreadable.
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            Cookie cookie = decode(String.valueOf(entry.getValue()));
            // An unreadable entry and an expired cookie are both collected for removal; an
            // expiresAt equal to now still counts as live.
            if (cookie == null || cookie.expiresAt() < now) {
                stale.add(entry.getKey());
            } else {
                cookies.add(cookie);
            }
        }
        // The preferences are written only when something is stale, so a clean load performs no
        // write.
        if (!stale.isEmpty()) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            for (String key : stale) {
                editor.remove(key);
            }
            editor.apply();
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.putString(CookieCache.keyOf(cookie), encode(cookie));
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        for (Cookie cookie : cookies) {
            editor.remove(CookieCache.keyOf(cookie));
        }
        editor.apply();
    }

    public void clear() {
        sharedPreferences.edit().clear().apply();
    }

    private static String encode(Cookie cookie) {
        try {
            // The stored fields cover everything decode needs to rebuild the cookie with
            // Cookie.Builder.
            return new JSONObject()
                    .put("name", cookie.name())
                    .put("value", cookie.value())
                    .put("expiresAt", cookie.expiresAt())
                    .put("domain", cookie.domain())
                    .put("path", cookie.path())
                    .put("secure", cookie.secure())
                    .put("httpOnly", cookie.httpOnly())
                    .put("hostOnly", cookie.hostOnly())
                    .toString();
        } catch (JSONException e) {
            // Only thrown for non-finite numbers, which no field here holds.
            throw new IllegalStateException(e);
        }
    }

    private static Cookie decode(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(object.getString("name"))
                    .value(object.getString("value"))
                    .expiresAt(object.getLong("expiresAt"))
                    .path(object.getString("path"));
            String domain = object.getString("domain");
            // hostOnly decides which builder method restores the domain, so a cookie set without a
            // Domain attribute comes back matching only that exact host.
            if (object.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (object.getBoolean("secure")) {
                builder.secure();
            }
            if (object.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException e) {
            return null;
        }
    }
}
