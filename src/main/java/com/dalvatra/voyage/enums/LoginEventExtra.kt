/*
 * Maps login methods to the extra value attached to login event reports, each with a label
 * returned by comment().
 */
package com.dalvatra.voyage.enums

import com.dalvatra.voyage.api.EventExtra

/**
 * 登录事件上报的extra参数
 */
enum class LoginEventExtra(private val extra: String, private val comment: String) : EventExtra {
    CONTINUE_LOGIN("-1", "注销冷静期继续登录"),
    GUEST("1", "游客登录"),
    GOOGLE("2", "google"),
    FACE_BOOK("3", "facebook"),
    LINE("4", "line"); // LoginType里的4种登录方式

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
         * The when has no else, so every LoginType must be listed; a new LoginType entry will not
         * compile until mapped here. CONTINUE_LOGIN is never returned.
         */
        fun parse(loginType: LoginType): LoginEventExtra {
            return when (loginType) {
                LoginType.GUEST -> GUEST
                LoginType.FACEBOOK -> FACE_BOOK
                LoginType.LINE -> LINE
                LoginType.GOOGLE -> GOOGLE
            }
        }
    }
}
