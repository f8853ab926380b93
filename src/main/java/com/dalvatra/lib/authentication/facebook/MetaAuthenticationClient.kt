/*
 * Drives a Facebook login through the SDK's LoginManager and reports outcomes to an ICallback with
 * MetaCode values. login first sets the application ID and client token, then initializes the SDK
 * and runs doLogin only from the initialization callback, so a login never starts before the SDK
 * is ready. doLogin stops early when a login is already held. Otherwise it registers a callback
 * chain on the shared LoginManager and then starts a LoginTask.
 */
package com.dalvatra.lib.authentication.facebook

import android.content.Context
import androidx.annotation.MainThread
import androidx.annotation.UiThread
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger

object MetaAuthenticationClient {
    /**
     * While this is null, isLoggedIn returns false whatever the access token state.
     */
    var currentResult: LoginResult? = null

    @UiThread
    private fun doLogin(callback: ICallback<LoginResult>) {
        if (isLoggedIn()) {
            ILogger.getLogger("mate-identity").warn("already login")
            callback.onCallback(MetaCode.ALREADY_LOGIN, checkNotNull(currentResult))
            return
        }
        // A fresh CallbackManager is made for each attempt and given to both the LoginTask and
        // registerCallback. Registration happens before start so the result has a receiver.
        val callbackManager = CallbackManager.Factory.create()
        val loginTask = LoginTask(LoginManager.getInstance(), callbackManager)
        LoginManager.getInstance().registerCallback(
            callbackManager, FacebookCallbackAdapter(
                LoginCallbackWrapper(
                    loginTask,
                    callback
                )
            )
        )
        loginTask.start()

    }

    /**
     *  开始登录
     */
    @MainThread
    fun login(
        context: Context,
        applicationID: String,
        clientToken: String,
        callback: ICallback<LoginResult>
    ) {
        FacebookSdk.setApplicationId(applicationID)
        FacebookSdk.setClientToken(clientToken)
        FacebookSdk.sdkInitialize(context) {
            doLogin(callback)
        }
    }

    /**
     * 登出
     */
    @MainThread
    fun logout(callback: IJsonCallback) {
        if (isLoggedIn()) {
            LoginManager.getInstance().logOut()
            callback.onCallback(MetaCode.SUCCESS)
        } else {
            callback.onCallback(MetaCode.NOT_LOGIN)
        }
    }


    /**
     * 是否已经登录
     */
    private fun isLoggedIn(): Boolean {
        // Both conditions must hold, which also guarantees that the checkNotNull in doLogin
        // succeeds.
        return AccessToken.isCurrentAccessTokenActive() && currentResult != null
    }

    /**
     * 初始化 Facebook sdk
     */
    private fun initSdk(context: Context) {
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(context)
        }
    }

}
