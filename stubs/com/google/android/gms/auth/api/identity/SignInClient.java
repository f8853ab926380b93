/*
 * Stand-in for Google Identity Services' one-tap SignInClient. beginSignIn succeeds with a
 * PendingIntent for an activity of action "com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN"
 * carrying the request: "id_token_supported", "server_client_id", "filter_by_authorized_accounts",
 * "password_supported", "auto_select_enabled". Whoever plays that screen answers with:
 *   - extra "id_token" (String): a credential with that Google ID token;
 *   - extra "password" (String): a saved-password credential;
 *     either may come with extra "id" (String), the account identifier;
 *   - extra "id" alone: a credential with neither (e.g. a passkey);
 *   - extra "status" (a Status, as the bytes of a marshalled Parcel): failed with that status;
 *   - no data, or none of these (e.g. RESULT_CANCELED): cancelled, status 16.
 * The client keeps the last credential until signOut().
 */
package com.google.android.gms.auth.api.identity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.tasks.Task;

public final class SignInClient {
    public static final String ACTION_BEGIN_SIGN_IN = "com.google.android.gms.auth.api.identity.BEGIN_SIGN_IN";
    public static final String EXTRA_ID_TOKEN_SUPPORTED = "id_token_supported";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";
    public static final String EXTRA_FILTER_BY_AUTHORIZED_ACCOUNTS = "filter_by_authorized_accounts";
    public static final String EXTRA_PASSWORD_SUPPORTED = "password_supported";
    public static final String EXTRA_AUTO_SELECT_ENABLED = "auto_select_enabled";

    private static final String EXTRA_ID = "id";
    private static final String EXTRA_ID_TOKEN = "id_token";
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_STATUS = "status";
    /** Status code of a sign-in the person cancelled. */
    private static final int CANCELED = 16;

    private final Context context;
    /** The credential of the last successful sign-in, until sign-out. */
    private SignInCredential signedInCredential;

    SignInClient(Context context) {
        this.context = context;
    }

    /** Prepares the sign-in screen for {@code request}. */
    public Task<BeginSignInResult> beginSignIn(BeginSignInRequest request) {
        BeginSignInRequest.GoogleIdTokenRequestOptions idTokenOptions = request.getGoogleIdTokenRequestOptions();
        Intent intent = new Intent(ACTION_BEGIN_SIGN_IN)
                .putExtra(EXTRA_ID_TOKEN_SUPPORTED, idTokenOptions.isSupported())
                .putExtra(EXTRA_SERVER_CLIENT_ID, idTokenOptions.getServerClientId())
                .putExtra(EXTRA_FILTER_BY_AUTHORIZED_ACCOUNTS, idTokenOptions.filterByAuthorizedAccounts())
                .putExtra(EXTRA_PASSWORD_SUPPORTED, request.getPasswordRequestOptions().isSupported())
                .putExtra(EXTRA_AUTO_SELECT_ENABLED, request.isAutoSelectEnabled());
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        return Task.forResult(new BeginSignInResult(pendingIntent));
    }

    /** Reads the answer of the sign-in screen. */
    public SignInCredential getSignInCredentialFromIntent(Intent data) throws ApiException {
        if (data == null) {
            throw new ApiException(new Status(CANCELED, "Sign in cancelled"));
        }
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        String password = data.getStringExtra(EXTRA_PASSWORD);
        String id = data.getStringExtra(EXTRA_ID);
        if (idToken != null || password != null || id != null) {
            SignInCredential credential = new SignInCredential(id, idToken, password);
            signedInCredential = credential;
            return credential;
        }
        Status status = SafeParcelableSerializer.deserializeFromIntentExtra(data, EXTRA_STATUS, Status.CREATOR);
        throw new ApiException(status != null ? status : new Status(CANCELED, "Sign in cancelled"));
    }

    /** Forgets the signed-in credential. */
    public Task<Void> signOut() {
        signedInCredential = null;
        return Task.forResult(null);
    }
}
