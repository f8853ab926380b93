/*
 * Runs LINE login from a transparent activity, in this order: start opens that activity over the
 * current top activity with this object as its delegate, onCreated launches the login intent for a
 * result, and onActivityResult closes the activity and hands the parsed login result to the
 * callback.
 */
package com.dalvatra.lib.authentication.line

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.UiThread
import com.blankj.utilcode.util.ActivityUtils
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.view.ITransparentActivity
import com.linecorp.linesdk.auth.LineLoginApi

/**
 * Runs the LINE login intent from a transparent activity and hands the parsed result to the
 * callback.
 */
class LoginImpl(
    private val loginIntent: Intent,
    private val callback: LineLoginCallback,
) : ITransparentActivity.TransActivityDelegate() {
    companion object {
        /**
         * Request code that onActivityResult matches so it handles only this login result.
         */
        const val LOGIN_REQ = 10
    }

    override fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {
        // 窗口不接收触摸，并监听窗口外的触摸
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        // The answer comes back through onActivityResult with LOGIN_REQ as its request code.
        activity.startActivityForResult(loginIntent, LOGIN_REQ)
    }

    override fun onActivityResult(
        activity: ITransparentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A result for any other request code is only logged, and the transparent activity stays
        // open.
        if (requestCode != LOGIN_REQ) {
            ILogger.getLogger("line-identity").warn("not line login request")
            return
        }
        // The transparent activity is closed before the result is parsed and passed on.
        activity.finish()

        ILogger.getLogger("line-identity").info("login result code: $resultCode, data: $data")
        callback.onResult(LineLoginApi.getLoginResultFromIntent(data))
    }

    /**
     * 执行登录
     */
    @UiThread
    internal fun start() {
        ITransparentActivity.start(ActivityUtils.getTopActivity(), this)
    }
}
