/*
 * Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account, built by GoogleSignIn
 * from the sign-in screen's answer (see GoogleSignIn).
 */
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
