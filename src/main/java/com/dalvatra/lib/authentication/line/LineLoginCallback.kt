/*
 * Maps the LINE response code to one callback answer: success passes the whole result, cancel
 * passes none, and every other code is logged and reported as LOGIN_ERROR.
 */
package com.dalvatra.lib.authentication.line

import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.auth.LineLoginResult

/**
 * Turns a [LineLoginResult] into a [LineCode] answer.
 */
class LineLoginCallback(
    private val callback: ICallback<LineLoginResult>,
) {

    fun onResult(result: LineLoginResult) {
        when (result.responseCode) {
            // 成功时带上结果，里面有 access token
            LineApiResponseCode.SUCCESS -> callback.onCallback(LineCode.SUCCESS, result)
            LineApiResponseCode.CANCEL -> callback.onCallback(LineCode.CANCEL)
            else -> {
                ILogger.getLogger("line-identity")
                    .warn("login failed, code: ${result.responseCode}, error: ${result.errorData?.message}")
                // LINE's own error message takes precedence; the LOGIN_ERROR string is used only
                // when errorData or its message is null.
                callback.onCallback(
                    LineCode.LOGIN_ERROR.code(),
                    result.errorData?.message ?: LineCode.LOGIN_ERROR.message()
                )
            }
        }
    }
}
