/*
 * Stand-in for the Facebook SDK's AccessToken: the token of a Facebook sign-in. The current token
 * is set by LoginManager when a sign-in succeeds and cleared by LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    /** True while a signed-in token is current. */
    public static synchronized boolean isCurrentAccessTokenActive() {
        return currentAccessToken != null;
    }
}
