/*
 * Logs every operation event. For events marked for upload, it also posts the event id, the user's
 * openId and the event's arguments to the data endpoint. uploadArgument builds the common argument
 * map.
 */
package com.dalvatra.voyage.business

import com.dalvatra.lib.log.ILogger
import com.dalvatra.voyage.enums.OperationEvent
import com.dalvatra.voyage.extend.buildRequestParams
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig

/**
 * 运营事件：每个事件都写入日志，uploadEvent 为 true 的事件再上报到 client/data
 */
internal object OperationEventBusiness : BaseBusiness() {

    private const val TAG = "OperationEvent"

    /**
     * 事件参数，promptCode 为结果码（见 CheckUtils）
     */
    fun uploadArgument(
        code: Int,
        message: String?,
        flag: Boolean = false,
        extra: String? = null,
        extra2: String? = null
    ): Map<String, Any?> = mapOf(
        "promptCode" to code,
        "promptMessage" to (message ?: ""),
        "flag" to flag,
        "extra" to extra,
        "extra2" to extra2
    )

    /**
     * Example: uploadArgument(3, null) passed here sends promptCode "3", promptMessage "" and flag
     * "false"; extra and extra2 are null and left out.
     */
    fun reportEvent(event: OperationEvent, argument: Map<String, Any?>? = null) {
        ILogger.getLogger(TAG).info("event ${event.eventId} ${event.eventName}, argument: $argument")
        if (!event.uploadEvent) {
            return
        }
        val params = buildRequestParams()
        params["eventId"] = event.eventId.toString()
        params["openId"] = IRuntimeConfig.require().openId
        // Arguments are added after eventId and openId, so an argument with either key replaces
        // them; null values are skipped and the rest are sent as their toString().
        argument?.forEach { (key, value) ->
            if (value != null) {
                params[key] = value.toString()
            }
        }
        HttpHolder.getInstance().httpApi().request(WebUrl.POST_DATA, params, ReportCallback(event))
    }

    /**
     * 账号登出：把登出账号的 openId 写入日志
     */
    fun logout() {
        ILogger.getLogger(TAG).info("account ${IRuntimeConfig.require().openId} logout")
    }

    /**
     * The upload result is only logged; nothing else happens on failure.
     */
    private class ReportCallback(private val event: OperationEvent) : IResponse<Any?>() {
        override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
            ILogger.getLogger(TAG).debug("report event ${event.eventId} result: $code $message")
        }
    }
}
