/*
 * Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for; here only the server
 * client id an ID token is requested for.
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInOptions {
    /** Default sign-in: basic profile, no ID token. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    private final String serverClientId;

    private GoogleSignInOptions(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    String getServerClientId() {
        return serverClientId;
    }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
        }

        /** Requests an ID token whose audience is {@code serverClientId}. */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId);
        }
    }
}
