/*
 * Stand-in for the LINE SDK's LineLoginApi. getLoginIntent gives the sign-in screen, an Intent of
 * action "com.linecorp.linesdk.LOGIN" carrying extras "channel_id", "scopes" (a String ArrayList of
 * scope codes) and "nonce", to be started for a result. Whoever plays that screen answers with:
 *   - extra "access_token" (String): signed in; the token becomes the channel's current session;
 *   - extra "error" (String): failed with that message (AUTHENTICATION_AGENT_ERROR);
 *   - no data, or neither extra (e.g. RESULT_CANCELED): cancelled (CANCEL).
 * getLoginResultFromIntent reads that answer for the channel of the last login intent.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.internal.AccessTokenCache;

import java.util.ArrayList;

public final class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_NONCE = "nonce";

    private static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final String EXTRA_ERROR = "error";

    /** The channel the last login intent was made for; its answer signs in there. */
    private static String loginChannelId;

    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (Scope scope : params.getScopes()) {
            scopes.add(scope.getCode());
        }
        synchronized (LineLoginApi.class) {
            loginChannelId = channelId;
        }
        return new Intent(ACTION_LOGIN)
                .putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes)
                .putExtra(EXTRA_NONCE, params.getNonce());
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        String token = data != null ? data.getStringExtra(EXTRA_ACCESS_TOKEN) : null;
        String error = data != null ? data.getStringExtra(EXTRA_ERROR) : null;
        if (token != null) {
            LineAccessToken accessToken = new LineAccessToken(token);
            synchronized (LineLoginApi.class) {
                AccessTokenCache.save(loginChannelId, accessToken);
            }
            return LineLoginResult.success(new LineCredential(accessToken));
        }
        if (error != null) {
            return LineLoginResult.error(LineApiResponseCode.AUTHENTICATION_AGENT_ERROR, new LineApiError(error));
        }
        return LineLoginResult.error(LineApiResponseCode.CANCEL, new LineApiError("login cancelled"));
    }
}
