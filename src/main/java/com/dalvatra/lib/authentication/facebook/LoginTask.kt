package com.dalvatra.lib.authentication.facebook

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.UiThread
import com.blankj.utilcode.util.ActivityUtils
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.view.ITransparentActivity
import com.facebook.CallbackManager
import com.facebook.login.LoginManager

/**
 * Runs the Facebook login UI from a transparent activity. The result goes to [callbackManager],
 * whose registered callback finishes the task.
 */
class LoginTask(
    private val loginManager: LoginManager,
    private val callbackManager: CallbackManager,
) : ITransparentActivity.TransActivityDelegate() {

    /**
     * 承载登录界面的透明 Activity，结束后置空
     */
    private var activity: ITransparentActivity? = null

    override fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {
        this.activity = activity
        // 窗口不接收触摸，并监听窗口外的触摸
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        loginManager.logIn(activity, listOf("public_profile"))
    }

    override fun onActivityResult(
        activity: ITransparentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // A result the CallbackManager does not know is ignored, and the activity stays open.
        if (!callbackManager.onActivityResult(requestCode, resultCode, data)) {
            ILogger.getLogger("mate-identity").warn("not facebook login request")
        }
    }

    /**
     * 执行登录
     */
    @UiThread
    internal fun start() {
        ITransparentActivity.start(ActivityUtils.getTopActivity(), this)
    }

    /**
     * 关闭承载登录的透明 Activity
     */
    internal fun finish() {
        activity?.finish()
        activity = null
    }
}
