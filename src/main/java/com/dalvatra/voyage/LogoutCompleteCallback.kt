/*
 * Relays the account-closure confirmation response to the caller. Only when the request succeeded
 * and confirm was true does it clear the login session first; a successful cancellation leaves the
 * session intact.
 */
package com.dalvatra.voyage

import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.voyage.business.LoginBusiness
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.IResponse

/**
 * 确认账号注销请求的回调
 * @property confirm true表示注销，false表示取消
 */
class LogoutCompleteCallback(private val confirm: Boolean, private val callback: IJsonCallback) :
        IResponse<Boolean>() {
    override fun onResponse(code: Int, message: String, result: Response<Boolean>?) {
        if (isSuccess(code) && confirm) {
            //确认注销成功后清除会话
            LoginBusiness.clearSession()
        }
        dispatch(callback, code, message, result)
    }
}
