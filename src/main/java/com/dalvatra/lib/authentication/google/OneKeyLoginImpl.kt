/*
 * Opens a transparent activity over the current top activity, fires the Google sign-in pending
 * intent from it, and turns the result into a callback. start() hands this delegate to
 * ITransparentActivity, onCreated launches the intent sender with LOGIN_REQ, and onActivityResult
 * closes the activity and parses the returned credential. An ID token is reported as LOGIN_BY_ID,
 * a saved password as LOGIN_BY_PASSWORD, and a credential with neither as CREDENTIAL_ERROR. An
 * ApiException from parsing is reported with its status code and a message.
 */
package com.dalvatra.lib.authentication.google

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.view.ITransparentActivity

class OneKeyLoginImpl(
  private val signInClient: SignInClient,
  private val beginSignInResult: BeginSignInResult,
  private val callback: ICallback<SignInCredential>,
) : ITransparentActivity.TransActivityDelegate() {

  internal fun start() {
    ITransparentActivity.start(ActivityUtils.getTopActivity(), this)
  }

  override fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {
    // These flags stop the transparent window from taking touches, so touches go through to the
    // windows below while the sign-in UI is up.
    activity.window.addFlags(
      WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
    )
    // The null fill-in intent and zero flag mask, flag values and extra flags send the pending
    // intent unchanged. LOGIN_REQ is the code that onActivityResult checks for.
    activity.startIntentSenderForResult(
      beginSignInResult.pendingIntent.intentSender,
      LOGIN_REQ,
      null,
      0,
      0,
      0
    )
  }

  override fun onActivityResult(
    activity: ITransparentActivity,
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    // Results for any other request code are logged and dropped, and the activity is not finished
    // on that path.
    if (requestCode != LOGIN_REQ) {
      ILogger.getLogger("google-identity").warn("not google login request")
      return
    }
    // The activity is finished before parsing, so it closes on the success path and on the
    // ApiException path alike.
    activity.finish()
    try {
      val signInCredentialFromIntent = signInClient.getSignInCredentialFromIntent(data)
      // The ID token is checked first, so a credential with both a token and a password is
      // reported as LOGIN_BY_ID.
      when {
        // Google ID Token created
        signInCredentialFromIntent.googleIdToken != null -> {
          ILogger.getLogger("google-identity").info("login by token")
          callback.onCallback(GoogleCode.LOGIN_BY_ID, signInCredentialFromIntent)
        }
        // Saved password
        signInCredentialFromIntent.password != null -> {
          ILogger.getLogger("google-identity").info("login by password")
          callback.onCallback(GoogleCode.LOGIN_BY_PASSWORD, signInCredentialFromIntent)
        }
        else -> {
          ILogger.getLogger("google-identity")
            .warn("no available credential")
          callback.onCallback(GoogleCode.CREDENTIAL_ERROR)
        }
      }
    } catch (e: ApiException) {
      // The serialized Status extra is read only for the log line and as a message fallback. The
      // message used is the exception's localized message, then the status text, then fixed text.
      val status: Status? = if (data != null && data.hasExtra("status")) {
        SafeParcelableSerializer.deserializeFromIntentExtra(
          data,
          "status",
          Status.CREATOR
        )
      } else {
        null
      }
      ILogger.getLogger("google-identity")
        .warn("parse credential failed, status: $status", e)
      callback.onCallback(
        e.statusCode,
        e.localizedMessage ?: (status?.toString() ?: "unknow error")
      )
    }
  }

  companion object {

    const val LOGIN_REQ = 8
  }
}
