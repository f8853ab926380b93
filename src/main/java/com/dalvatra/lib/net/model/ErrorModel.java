/*
 * Immutable pair of a server error code and message; toString shows both for logs, for example
 * ErrorModel{code=401, errorMsg='expired'}.
 */
package com.dalvatra.lib.net.model;

/**
 * 服务端返回的错误，由{@link com.dalvatra.lib.net.callback.IResponseInterceptor#parseError(String)}解析
 */
public class ErrorModel {

    private final int code;

    private final String errorMsg;

    public ErrorModel(int code, String errorMsg) {
        this.code = code;
        this.errorMsg = errorMsg;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "ErrorModel{code=" + code + ", errorMsg='" + errorMsg + "'}";
    }
}
