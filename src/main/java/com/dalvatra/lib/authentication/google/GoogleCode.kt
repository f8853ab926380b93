package com.dalvatra.lib.authentication.google

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.model.IBusinessCode

/**
 * Google sign-in business code. Failures reported by Google itself arrive as the ApiException
 * status code instead.
 */
enum class GoogleCode(
    private val code: Int,
    @StringRes private val strRes: Int
) : IBusinessCode {
    SUCCESS(0, R.string.google_code_success),

    // 未登录
    NOT_LOGIN(-600, R.string.google_code_not_login),

    // 登录成功：ID token / 保存的密码
    LOGIN_BY_ID(-601, R.string.google_code_login_by_id),
    LOGIN_BY_PASSWORD(-602, R.string.google_code_login_by_password),

    // 凭证既无 ID token 也无密码
    CREDENTIAL_ERROR(-603, R.string.google_code_credential_error),

    // 一键登录开始失败，且不是 ApiException
    NO_CREDENTIALS(-604, R.string.google_code_no_credential),
    ;

    override fun code(): Int {
        return code
    }

    override fun message(): String {
        return Utils.getApp().getString(strRes)
    }
}
