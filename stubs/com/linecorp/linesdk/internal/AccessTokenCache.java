/*
 * Stand-in for the LINE SDK's on-device token store: the access token of the current LINE
 * session of each channel, kept in memory. LineLoginApi saves it on a successful sign-in,
 * LineApiClient reads it and clears it on logout.
 */
package com.linecorp.linesdk.internal;

import com.linecorp.linesdk.LineAccessToken;

import java.util.HashMap;
import java.util.Map;

public final class AccessTokenCache {
    private static final Map<String, LineAccessToken> tokens = new HashMap<>();

    private AccessTokenCache() {
    }

    public static synchronized void save(String channelId, LineAccessToken accessToken) {
        tokens.put(channelId, accessToken);
    }

    /** The current token of {@code channelId}, or null when nobody is signed in there. */
    public static synchronized LineAccessToken get(String channelId) {
        return tokens.get(channelId);
    }

    /** Forgets the token of {@code channelId}; returns the one that was current, or null. */
    public static synchronized LineAccessToken clear(String channelId) {
        return tokens.remove(channelId);
    }
}
