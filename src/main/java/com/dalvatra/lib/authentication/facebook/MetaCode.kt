/*
 * Facebook sign-in outcome codes, each pairing a fixed number in the -700 range, or zero for
 * success, with a string resource.
 */
package com.dalvatra.lib.authentication.facebook

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.model.IBusinessCode

/**
 * Facebook (Meta) sign-in business code
 */
enum class MetaCode(
    private val code: Int,
    @StringRes private val strRes: Int
) : IBusinessCode {
    SUCCESS(0, R.string.meta_code_success),

    // 已经登录
    ALREADY_LOGIN(-700, R.string.meta_code_already_login),

    // 未登录
    NOT_LOGIN(-701, R.string.meta_code_not_login),

    // 用户取消登录
    CANCEL(-702, R.string.meta_code_cancel_login),

    // 登录失败
    LOGIN_FAILED(-703, R.string.meta_code_login_failed),
    ;

    override fun code(): Int {
        return code
    }

    override fun message(): String {
        // Looked up on every call rather than stored, using the application context that
        // Utils.getApp() returns.
        return Utils.getApp().getString(strRes)
    }
}
