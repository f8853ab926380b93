/*
 * Starts Google Identity sign-in requests through a cached SignInClient, in two variants. sign
 * offers every Google account on the device for an ID token. signInEnablePassword also accepts
 * saved passwords, limits Google accounts to those already authorized and enables auto-select.
 * Both build a BeginSignInRequest, call beginSignIn and route the resulting task: success hands
 * the BeginSignInResult, with the same client and callback, to OneKeyLoginImpl, while failure
 * turns the exception into a numeric code and message for the callback. signOut works only on the
 * cached client, so it reports NOT_LOGIN until one of the sign methods has created it.
 */
package com.dalvatra.lib.authentication.google

import android.content.Context
import androidx.annotation.MainThread
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.ApiException
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger

object GoogleOneKeyClient {
    /**
     * google sdk 客户端
     */
    private var signInClient: SignInClient? = null

    /**
     * 获取或创建一个客户端对象
     */
    private fun getOrCreateClient(context: Context): SignInClient {
        // The client is created once; the context passed on later calls is not used.
        if (signInClient == null) {
            signInClient = Identity.getSignInClient(context)
        }
        return checkNotNull(signInClient)
    }

    /**
     * 开始登录（一键登录）
     */
    @MainThread
    fun sign(
        context: Context,
        serverClientId: String,
        callback: ICallback<SignInCredential>
    ) {
        val client = getOrCreateClient(context)
        val signInRequest: BeginSignInRequest = BeginSignInRequest.builder()
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Your server's client ID, not your Android client ID.
                    .setServerClientId(serverClientId)
                    // Show all accounts, not only those previously used to sign in.
                    .setFilterByAuthorizedAccounts(false)
                    .build()
            )
            .build()
        // Only one of the two listeners runs for the beginSignIn task, so the callback is reached
        // either through OneKeyLoginImpl or through onOneKeyBeginFailure.
        client
            .beginSignIn(signInRequest)
            .addOnSuccessListener {
                onOneKeyBeginSuccess(client, callback, it)
            }
            .addOnFailureListener {
                onOneKeyBeginFailure(callback, it)
            }
    }

    /**
     * 开始登录（记住密码）
     */
    @MainThread
    fun signInEnablePassword(
        context: Context,
        serverClientId: String,
        callback: ICallback<SignInCredential>
    ) {
        val client = getOrCreateClient(context)
        val signInRequest: BeginSignInRequest = BeginSignInRequest.builder()
            .setPasswordRequestOptions(
                BeginSignInRequest.PasswordRequestOptions.builder()
                    .setSupported(true)
                    .build()
            )
            .setGoogleIdTokenRequestOptions(
                BeginSignInRequest.GoogleIdTokenRequestOptions.builder()
                    .setSupported(true)
                    // Your server's client ID, not your Android client ID.
                    .setServerClientId(serverClientId)
                    // Only show accounts previously used to sign in.
                    .setFilterByAuthorizedAccounts(true)
                    .build()
            )
            // Automatically sign in when exactly one credential is retrieved.
            .setAutoSelectEnabled(true)
            .build()
        // Same routing as in sign, but through the password-flow handlers.
        client
            .beginSignIn(signInRequest)
            .addOnSuccessListener {
                onPasswordBeginSuccess(client, callback, it)
            }
            .addOnFailureListener {
                onPasswordBeginFailure(callback, it)
            }
    }

    /**
     * 无用户，泡起一个认证界面，用来用户帐号密码登录
     */
    private fun onPasswordBeginSuccess(
        client: SignInClient,
        callback: ICallback<SignInCredential>,
        result: BeginSignInResult
    ) {
        // Same body as onOneKeyBeginSuccess; only the request options built by the caller tell the
        // two flows apart.
        OneKeyLoginImpl(client, result, callback).start()
    }

    /**
     * 无用户，一键登录
     */
    private fun onOneKeyBeginSuccess(
        client: SignInClient,
        callback: ICallback<SignInCredential>,
        result: BeginSignInResult
    ) {
        OneKeyLoginImpl(client, result, callback).start()
    }

    /**
     * 登出
     */
    @MainThread
    fun signOut(callback: IJsonCallback) {
        // signOut on the SignInClient is requested and SUCCESS is reported in the same step.
        // NOT_LOGIN is reported only when no client has been created yet.
        signInClient?.run {
            signOut()
            callback.onCallback(GoogleCode.SUCCESS)
        } ?: let {
            callback.onCallback(GoogleCode.NOT_LOGIN)
        }
    }

    @MainThread
    private fun onPasswordBeginFailure(callback: ICallback<SignInCredential>, e: Exception) {
        val msg = e.localizedMessage ?: "unknow error"
        // An ApiException passes its own statusCode to the callback, and any other exception type
        // is reported as GoogleCode.NO_CREDENTIALS.code(). A missing localized message becomes
        // "unknow error".
        val code = (e as? ApiException)?.statusCode ?: GoogleCode.NO_CREDENTIALS.code()
        ILogger.getLogger("google-identity").warn("begin sign in failed", e)
        callback.onCallback(code, msg)
    }

    @MainThread
    private fun onOneKeyBeginFailure(callback: ICallback<SignInCredential>, e: Exception) {
        val msg = e.localizedMessage ?: "unknow error"
        // Same code and message mapping as onPasswordBeginFailure, kept as a separate handler for
        // the one-key flow.
        val code = (e as? ApiException)?.statusCode ?: GoogleCode.NO_CREDENTIALS.code()
        ILogger.getLogger("google-identity").warn("begin sign in failed", e)
        callback.onCallback(code, msg)
    }
}
