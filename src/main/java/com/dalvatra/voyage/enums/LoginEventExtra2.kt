/*
 * Extra value for login reports telling automatic login ("1") from authorized login ("0").
 */
package com.dalvatra.voyage.enums

import com.dalvatra.voyage.api.EventExtra

/**
 * 标记是否为自动登录的extra参数
 */
enum class LoginEventExtra2(private val extra: String, private val comment: String) : EventExtra {
    AUTHOR_LOGIN("0", "授权登录"),
    AUTO_LOGIN("1", "自动登录");

    /**
     * [EventExtra]里的修饰参数
     */
    override fun extra(): String {
        return extra
    }

    /**
     * [EventExtra]里的注释
     */
    override fun comment(): String {
        return comment
    }

    companion object {
        /**
         * true gives AUTO_LOGIN, false gives AUTHOR_LOGIN.
         */
        fun parse(autoLogin: Boolean): LoginEventExtra2 {
            return if (autoLogin) AUTO_LOGIN else AUTHOR_LOGIN
        }
    }
}
