/*
 * LINE sign-in outcome codes in the -800 range, with zero for success; each message is read from a
 * string resource on every call.
 */
package com.dalvatra.lib.authentication.line

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.model.IBusinessCode

/**
 * LINE sign-in business code
 */
enum class LineCode(
    private val code: Int,
    @StringRes private val strRes: Int
) : IBusinessCode {
    /**
     * Zero matches the success value of the other code enums, such as MetaCode.SUCCESS and
     * GaidCode.SUCCESS.
     */
    SUCCESS(0, R.string.line_code_success),

    // 未登录
    NOT_LOGIN(-800, R.string.line_code_not_login),

    // 用户取消登录
    CANCEL(-801, R.string.line_code_cancel_login),

    // 登录失败
    LOGIN_ERROR(-802, R.string.line_code_login_error),
    ;

    override fun code(): Int {
        return code
    }

    override fun message(): String {
        return Utils.getApp().getString(strRes)
    }
}
