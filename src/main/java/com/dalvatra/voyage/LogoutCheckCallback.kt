/*
 * Relays the account-closure check response to the caller's IJsonCallback unchanged, passing on
 * the code, the message and the full Response.
 */
package com.dalvatra.voyage

import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.model.response.LogoutCheckRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.IResponse

/**
 * 账号注销校验请求的回调
 */
class LogoutCheckCallback(private val callback: IJsonCallback) :
        IResponse<@JvmSuppressWildcards LogoutCheckRes>() {
    override fun onResponse(code: Int, message: String, result: Response<LogoutCheckRes>?) {
        dispatch(callback, code, message, result)
    }
}
