package com.dalvatra.lib.gaid

import android.content.Context
import com.blankj.utilcode.util.ThreadUtils
import com.dalvatra.lib.log.ILogger
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * 读取Google广告id（GAID）
 */
object GaidClient {

    /**
     * Reads the advertising id off the main thread and answers on it: SUCCESS with the id, or
     * FAILED when ad tracking is limited or the id can't be read.
     */
    fun getGaid(context: Context, callback: (code: Int, message: String, gaid: String?) -> Unit) {
        val appContext = context.applicationContext
        Thread {
            var gaid: String? = null
            var error: String? = null
            try {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(appContext)
                if (info.isLimitAdTrackingEnabled) {
                    error = "limit ad tracking enabled"
                } else {
                    gaid = info.id
                }
            } catch (e: Exception) {
                ILogger.getLogger("gaid").warn("read gaid failed", e)
                error = e.message ?: e.javaClass.simpleName
            }
            ThreadUtils.runOnUiThread {
                if (error == null) {
                    callback(GaidCode.SUCCESS.code(), GaidCode.SUCCESS.message(), gaid)
                } else {
                    callback(GaidCode.FAILED.code(), "${GaidCode.FAILED.message()}: $error", null)
                }
            }
        }.start()
    }
}
