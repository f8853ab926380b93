/*
 * Thin wrappers over the AppsFlyer SDK singleton for attaching user data and logging events with
 * the application context. Event results are only written to Logcat, so callers get no success or
 * failure back. The PARAMS constants are the keys used in event value maps.
 */
package com.dalvatra.voyage.business

import android.util.Log
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.blankj.utilcode.util.Utils
import com.dalvatra.voyage.enums.AppsflyerEvent
import com.dalvatra.voyage.utils.IRuntimeConfig

internal object AppsflyerEventBusiness {

    const val PARAMS_PRODUCT_ID = "af_goodsid"
    const val PARAMS_PRODUCT_NUM = "af_goodsnum"
    const val PARAMS_USERID = "af_userid"
    const val PARAMS_OPENID = "af_openid"

    fun setAdditionalData(data: Map<String, Any>) {
        appsFlyerInstance().setAdditionalData(data)
    }

    fun appsFlyerInstance(): AppsFlyerLib {
        return AppsFlyerLib.getInstance()
    }

    internal fun setCustomerUserId(userId: String) {
        appsFlyerInstance().setCustomerUserId(userId)
    }

    fun logEvent(eventName: String, values: Map<String, Any> = emptyMap()) {
        // Uses the application context from Utils.getApp(), so this can be called without an
        // Activity.
        AppsFlyerLib.getInstance().logEvent(Utils.getApp(), eventName, values, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                Log.d("AppsflyerEventBusiness", "logEvent $eventName success")
            }

            override fun onError(code: Int, message: String) {
                Log.e("AppsflyerEventBusiness", "logEvent $eventName failed: $code $message")
            }
        })
    }

    /**
     * Enum overload that forwards the enum's eventName to the string version.
     */
    internal fun logEvent(eventName: AppsflyerEvent, values: Map<String, Any> = emptyMap()) {
        logEvent(eventName.eventName, values)
    }

    /**
     * Sends the register event with both the runtime openId and the given user id.
     */
    fun reportRegisterComplete(userId: String) {
        logEvent(
            AppsflyerEvent.REGISTER_COMPLETE.eventName,
            mutableMapOf(
                Pair(PARAMS_OPENID, IRuntimeConfig.require().openId),
                Pair(PARAMS_USERID, userId)
            )
        )
    }

}
