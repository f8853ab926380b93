/*
 * Stand-in for Google Identity Services' Identity: the entry point that hands out a one-tap
 * SignInClient (see SignInClient for how its sign-in runs).
 */
package com.google.android.gms.auth.api.identity;

import android.content.Context;

public final class Identity {
    private Identity() {
    }

    public static SignInClient getSignInClient(Context context) {
        return new SignInClient(context.getApplicationContext());
    }
}
