/*
 * Each entry pairs the integer code handed to callers with a string resource for its localized
 * text. SUCCESS is 0, SDK-side failures are negative, and 30037 and 90100 are the only positive
 * codes.
 */
package com.dalvatra.voyage.enums

import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.voyage.R

/**
 * 此类型为SDK内业务推动过程中某一具体阶段出现的错误，一般用于提示用户发生了什么事
 */
enum class BusinessCode(val code: Int, private val strRes: Int = 0) {
    // 启动SDK
    SUCCESS(0, R.string.code_success),
    INIT_FAILED_PACKAGE_SIGNATURE(-500, R.string.code_init_failed_signature),
    INIT_FAILED_GET_CONFIG(-501, R.string.code_init_failed_config),
    INIT_DUPLICATE(-1000, R.string.code_init_failed_duplicate),
    NOT_INITIALIZED(-1001, R.string.code_not_initialized),
    NOT_LOGIN(-1002, R.string.code_not_login),
    LACK_APPSFLYER_CONFIG(-1003, R.string.code_lack_appsflyer_key),

    // 某些返回数据的结果的错误
    RETURN_DATA_ERROR(-1100, R.string.code_return_data_error),

    // 登录用户
    INIT_FAILED(-2001, R.string.code_init_failed),
    ALREADY_LOGIN(-2004, R.string.code_already_login),
    LOGIN_FAILED_EMPTY_TOKEN(-2007, R.string.code_no_login_token),
    LOGIN_FAILED(-2008, R.string.code_login_failed),
    THIRD_AUTHOR_CONFIG_EMPTY(-2013, R.string.code_lack_third_config),
    UNSUPPORT_GOOGLE_PASSWORD(-2014, R.string.code_un_support_google_pwd),
    BOUND_FAILED(-2015, R.string.code_bound_failed),

    // 用户界面错误
    WINDOW_WAS_CLOSED(-2100, R.string.code_window_closed),

    // 支付
    USER_CLOSE_PURCHASE(-4001, R.string.code_user_close_purchase),
    PARAMETER_INVALID(-4002, R.string.code_parameter_invalid),
    ACCOUNT_CANCEL_CLOSING_CONFIRM(30037, R.string.code_quit_close_account),
    PURCHASE_ALREADY_VERIFIED(90100, R.string.code_order_already_purchased);

    /**
     * An entry without a resource (strRes left at 0) yields an empty string. Otherwise the text is
     * read through the application context, so it follows the app's current locale.
     */
    fun message(): String = if (strRes <= 0) "" else Utils.getApp().getString(strRes)
}
