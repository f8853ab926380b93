/*
 * Stand-in for the LINE SDK's LineApiClient of one channel: reads the current session's access
 * token (an error before any sign-in) and logs out by forgetting it.
 */
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.internal.AccessTokenCache;

public final class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public LineApiResponse<LineAccessToken> getCurrentAccessToken() {
        LineAccessToken accessToken = AccessTokenCache.get(channelId);
        if (accessToken == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
                    new LineApiError("access token is null"));
        }
        return LineApiResponse.createAsSuccess(accessToken);
    }

    public LineApiResponse<?> logout() {
        if (AccessTokenCache.clear(channelId) == null) {
            return LineApiResponse.createAsError(LineApiResponseCode.INTERNAL_ERROR,
                    new LineApiError("access token is null"));
        }
        return LineApiResponse.createAsSuccess(null);
    }
}
