/*
 * Stand-in for Google Sign-In (legacy, play-services-auth): the sign-in screen is an activity
 * started for a result with an Intent of action "com.google.android.gms.auth.SIGN_IN", carrying the
 * requested server client id in extra "server_client_id" (absent when no ID token was requested).
 * Whoever plays that screen answers with:
 *   - extra "id_token" (String): signed in; the account holds that ID token;
 *   - extra "googleSignInStatus" (a Status parcelable): sign-in failed with that status;
 *   - no data, or neither extra (e.g. RESULT_CANCELED): cancelled, status 12501.
 * GoogleSignIn keeps the signed-in account until GoogleSignInClient.signOut().
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    static final String EXTRA_ID_TOKEN = "id_token";
    static final String EXTRA_STATUS = "googleSignInStatus";
    /** Status code of a sign-in the person cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    /** The account of the last successful sign-in, until sign-out. */
    private static GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /** Reads the answer of the sign-in screen; the task is already complete. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data != null ? data.getStringExtra(EXTRA_ID_TOKEN) : null;
        if (idToken != null) {
            GoogleSignInAccount account = new GoogleSignInAccount(idToken);
            setSignedInAccount(account);
            return Task.forResult(account);
        }
        Status status = data != null && data.hasExtra(EXTRA_STATUS)
                ? data.getParcelableExtra(EXTRA_STATUS)
                : new Status(SIGN_IN_CANCELLED, "Sign in cancelled");
        return Task.forException(new ApiException(status));
    }

    static synchronized void setSignedInAccount(GoogleSignInAccount account) {
        signedInAccount = account;
    }
}
