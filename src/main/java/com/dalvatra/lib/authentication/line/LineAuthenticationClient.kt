/*
 * Starts LINE Login with the profile scope and a fresh random nonce on each call, and passes the
 * login intent and a wrapping callback to LoginImpl. signOut works through a LineApiClient that is
 * built lazily and shared across calls, so calling it before any signIn reports NOT_LOGIN.
 */
package com.dalvatra.lib.authentication.line

import android.content.Context
import android.content.Intent

import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.onCallback
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.api.LineApiClient
import com.linecorp.linesdk.api.LineApiClientBuilder
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.linecorp.linesdk.auth.LineLoginResult

import java.security.SecureRandom

/**
 * LINE Login client
 *
 * ## How to use:
 * ```
 * val channelId = "xxx"
 * LineAuthenticationClient.signIn(this, channelId, callback)
 * ```
 */
object LineAuthenticationClient {

  /**
   * Stays null until the first signIn. After that it is built once and reused by later calls.
   */
  private var apiClient: LineApiClient? = null

  private fun newNonce(): String {
    val bytes = ByteArray(16)
    SecureRandom().nextBytes(bytes)
    // 16 random bytes become 32 lowercase hex characters; for example, byte -1 gives "ff" and byte
    // 10 gives "0a".
    return bytes.joinToString("") { "%02x".format(it) }
  }

  private fun ensureInitialized(context: Context, channelId: String) {
    if (apiClient == null) {
      // The application context is used so that this singleton does not hold on to an activity.
      val builder = LineApiClientBuilder(context.applicationContext, channelId)
      apiClient = builder.build()
    }
  }

  fun signIn(
    context: Context,
    channelId: String,
    callback: ICallback<LineLoginResult>,
  ) {
    ensureInitialized(context, channelId)

    val loginIntent: Intent = LineLoginApi.getLoginIntent(
      context, channelId, LineAuthenticationParams.Builder()
        .scopes(listOf(Scope.PROFILE))
        .nonce(newNonce())
        .build()
    )

    val loginCallback = LineLoginCallback(callback)

    LoginImpl(loginIntent, loginCallback).start()
  }

  fun signOut(callback: IJsonCallback) {
    val client = apiClient
    if (client == null) {
      callback.onCallback(LineCode.NOT_LOGIN)
      return
    }
    // Logout runs only when reading the current access token succeeds; a failed read reports
    // NOT_LOGIN.
    val tokenResult = client.currentAccessToken
    if (tokenResult.isSuccess) {
      client.logout()
      callback.onCallback(LineCode.SUCCESS)
    } else {
      callback.onCallback(LineCode.NOT_LOGIN)
    }
  }
}
