/*
 * Stand-in for Google Sign-In's GoogleSignInClient: builds the intent that opens the sign-in screen
 * (action "com.google.android.gms.auth.SIGN_IN", extra "server_client_id"; GoogleSignIn describes the
 * answers it reads) and signs out.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The intent that opens the sign-in screen, to be started for a result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (options.getServerClientId() != null) {
            intent.putExtra(EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }
        return intent;
    }

    /** Forgets the signed-in account. */
    public Task<Void> signOut() {
        GoogleSignIn.setSignedInAccount(null);
        return Task.forResult(null);
    }
}
