/*
 * Stand-in for the LINE SDK's LineApiError: the message of a failed LINE call or sign-in.
 */
package com.linecorp.linesdk;

public final class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
