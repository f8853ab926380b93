/*
 * Runs the classic Google sign-in screen from inside a transparent activity and turns its result
 * into an ICallback call. start opens ITransparentActivity over the current top activity, with
 * this object as its delegate. onCreated launches the client's sign-in intent for a result.
 * onActivityResult then closes the transparent activity, reads the signed-in account from the
 * returned intent and reports either the account or the failure code.
 */
package com.dalvatra.lib.authentication.google

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.UiThread
import com.blankj.utilcode.util.ActivityUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.view.ITransparentActivity

class LoginImpl(
    private val signInClient: GoogleSignInClient,
    private val callback: ICallback<GoogleSignInAccount>,
) : ITransparentActivity.TransActivityDelegate() {
    companion object {
        /**
         * onActivityResult checks this request code to pick out the sign-in result from any other
         * results delivered to the transparent activity.
         */
        const val LOGIN_REQ = 9
    }

    override fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {
        // 窗口不接收触摸，并监听窗口外的触摸
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        activity.startActivityForResult(signInClient.signInIntent, LOGIN_REQ)
    }

    override fun onActivityResult(
        activity: ITransparentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Results with any other request code are ignored, and the transparent activity stays
        // open.
        if (requestCode != LOGIN_REQ) {
            ILogger.getLogger("google-identity").warn("not google login request")
            return
        }
        // Finishing here first means the transparent activity closes whether parsing then succeeds
        // or fails.
        activity.finish()

        ILogger.getLogger("google-identity").info("login result code: $resultCode, data: $data")
        // The Task returned from this call is always completed, no need to attach
        // a listener.
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)

        try {
            val account = task.getResult(ApiException::class.java)
            // Signed in successfully.
            callback.onCallback(GoogleCode.LOGIN_BY_ID, account)
        } catch (e: ApiException) {
            // The status extra is read only for logging and as a message fallback. The message
            // prefers the exception's localized message, then the status text, then "unknow
            // error".
            val hasStatus = data?.hasExtra("googleSignInStatus") ?: false
            val status: Status? = if (hasStatus) {
                data?.getParcelableExtra("googleSignInStatus")
            } else null
            ILogger.getLogger("google-identity")
                .warn("parse sign in account failed, status: $status", e)
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            callback.onCallback(
                e.statusCode,
                e.localizedMessage ?: status?.toString() ?: "unknow error"
            )
        }
    }

    /**
     * 执行登录
     */
    @UiThread
    internal fun start() {
        val currentActivity = ActivityUtils.getTopActivity()
        ITransparentActivity.start(currentActivity, this)
    }
}
