/*
 * Stand-in for the LINE SDK's LineLoginResult: how a LINE sign-in ended; its credential on
 * success, its error otherwise (see LineLoginApi).
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

public final class LineLoginResult {
    private final LineApiResponseCode responseCode;
    private final LineCredential lineCredential;
    private final LineApiError errorData;

    private LineLoginResult(LineApiResponseCode responseCode, LineCredential lineCredential, LineApiError errorData) {
        this.responseCode = responseCode;
        this.lineCredential = lineCredential;
        this.errorData = errorData;
    }

    static LineLoginResult success(LineCredential lineCredential) {
        return new LineLoginResult(LineApiResponseCode.SUCCESS, lineCredential, null);
    }

    static LineLoginResult error(LineApiResponseCode responseCode, LineApiError errorData) {
        return new LineLoginResult(responseCode, null, errorData);
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    /** Null unless the sign-in succeeded. */
    public LineCredential getLineCredential() {
        return lineCredential;
    }

    /** Null when the sign-in succeeded. */
    public LineApiError getErrorData() {
        return errorData;
    }
}
