/*
 * Stand-in for Google Identity Services' BeginSignInResult: the PendingIntent that opens the
 * one-tap sign-in screen (see SignInClient).
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;

public final class BeginSignInResult {
    private final PendingIntent pendingIntent;

    BeginSignInResult(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }
}
