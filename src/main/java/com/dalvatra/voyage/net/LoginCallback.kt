/*
 * Handles a login response by first saving and reporting the outcome through LoginBusiness, then
 * passing the code, message and response to the subclass's onResult. loginType and autoLogin are
 * fixed at construction and tag both the saved result and the success or failure report.
 */
package com.dalvatra.voyage.net

import com.dalvatra.voyage.business.LoginBusiness
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.LoginEventExtra
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.extend.fromCode
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.model.LoginRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.utils.IRuntimeConfig

abstract class LoginCallback : IResponse<LoginRes> {
    private val loginType: LoginType
    private val autoLogin: Boolean

    constructor(loginType: LoginType, autoLogin: Boolean) {
        this.loginType = loginType
        this.autoLogin = autoLogin
    }

    constructor(loginType: LoginType) : this(loginType, false)

    /**
     * Reads the login type from the int code last stored in IRuntimeConfig.
     */
    constructor(autoLogin: Boolean) : this(fromCode(IRuntimeConfig.require().loginType), autoLogin)

    final override fun onResponse(code: Int, message: String, result: Response<LoginRes>?) {
        if (isSuccess(code)) {
            // A success code is assumed to carry a non-null body and result; a null in either
            // place throws before onResult runs.
            LoginBusiness.saveLoginResult(result!!.result!!, loginType, autoLogin)
            LoginBusiness.reportLoginSuccess(
                result.result!!.register, LoginEventExtra.parse(loginType), autoLogin
            )
        } else {
            LoginBusiness.reportLoginFailed(
                code, message, LoginEventExtra.parse(loginType), autoLogin
            )
        }

        // Only for this code are HTML-like tags stripped from the message, so "<b>Confirm</b>"
        // reaches onResult as "Confirm".
        if (code == BusinessCode.ACCOUNT_CANCEL_CLOSING_CONFIRM.code) {
            onResult(
                code,
                message.replace("<[^>]*>".toRegex(), ""),
                result,
                false
            )
        } else {
            onResult(code, message, result, false)
        }
    }

    abstract fun onResult(code: Int, message: String, result: Response<LoginRes>?, autoLogin: Boolean)
}
