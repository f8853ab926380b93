/*
 * Lets the user pick a file through a caller-supplied intent and returns the chosen Uri through an
 * ICallback. start passes this delegate and the current top activity to
 * ITransparentActivity.start. onCreated then launches the intent, and onActivityResult finishes
 * the host and reports either an error code or the Uri.
 */
package com.dalvatra.voyage.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import com.blankj.utilcode.util.ActivityUtils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.view.ITransparentActivity
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.extend.respond

class ShareFilePick(
    private val intent: Intent,
    private val callback: ICallback<Uri>
) : ITransparentActivity.TransActivityDelegate() {

    override fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {
        // FLAG_NOT_TOUCHABLE keeps the empty host window from receiving touches while the picker
        // is open.
        activity.window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                    or WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )

        activity.startActivityForResult(intent, SHARE_FILE_REQUEST_CODE)
    }

    override fun onActivityResult(
        activity: ITransparentActivity,
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // The host finishes first, so it closes on every outcome, including errors.
        activity.finish()

        // A different request code or any result other than RESULT_OK, such as a cancel, reports
        // RETURN_DATA_ERROR.
        if (requestCode != SHARE_FILE_REQUEST_CODE || resultCode != Activity.RESULT_OK) {
            ILogger.getLogger("VOYAGE").warn("select share file failed")
            callback.respond(BusinessCode.RETURN_DATA_ERROR)
            return
        }

        // When data or its Uri is null, the method returns without calling the callback.
        if (data != null) {
            val uri = data.data
            if (uri != null) {
                ILogger.getLogger("VOYAGE").info("select share file success: $uri")
                callback.respond(BusinessCode.SUCCESS, uri)
            }
        }
    }

    companion object {

        /**
         * Matched in onActivityResult to link the result to this launch.
         */
        private const val SHARE_FILE_REQUEST_CODE = 1679

        fun start(intent: Intent, callback: ICallback<Uri>) {
            val topActivity = ActivityUtils.getTopActivity()
            val pick = ShareFilePick(intent, callback)

            ITransparentActivity.start(topActivity, pick)
        }

    }

}
