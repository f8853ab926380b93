/*
 * Each outcome first finishes the login task's transparent activity, then answers the callback
 * once; only success stores the result in MetaAuthenticationClient.currentResult.
 */
package com.dalvatra.lib.authentication.facebook

import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/**
 * Turns the Facebook login outcome into a [MetaCode] answer and closes the login task's activity.
 */
class LoginCallbackWrapper(
    private val loginTask: LoginTask,
    private val callback: ICallback<LoginResult>,
) {

    fun onSuccess(result: LoginResult) {
        loginTask.finish()
        // 保存结果，之后 isLoggedIn 据此判断
        MetaAuthenticationClient.currentResult = result
        callback.onCallback(MetaCode.SUCCESS, result)
    }

    fun onCancel() {
        loginTask.finish()
        callback.onCallback(MetaCode.CANCEL)
    }

    fun onError(error: FacebookException) {
        loginTask.finish()
        ILogger.getLogger("mate-identity").warn("login failed", error)
        // Unlike cancel, the failure message prefers the exception's localized text, falling back
        // to the LOGIN_FAILED string only when that text is null.
        callback.onCallback(
            MetaCode.LOGIN_FAILED.code(),
            error.localizedMessage ?: MetaCode.LOGIN_FAILED.message()
        )
    }
}
