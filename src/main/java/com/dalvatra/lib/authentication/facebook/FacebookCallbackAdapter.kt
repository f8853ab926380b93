/*
 * Each of the three Facebook events maps one to one onto the wrapper method of the same name, so
 * the wrapper itself needs no Facebook callback interface.
 */
package com.dalvatra.lib.authentication.facebook

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult

/**
 * Hands the Facebook login callback on to [LoginCallbackWrapper].
 */
class FacebookCallbackAdapter(
    private val wrapper: LoginCallbackWrapper,
) : FacebookCallback<LoginResult> {

    override fun onSuccess(result: LoginResult) {
        wrapper.onSuccess(result)
    }

    override fun onCancel() {
        wrapper.onCancel()
    }

    override fun onError(error: FacebookException) {
        wrapper.onError(error)
    }
}
