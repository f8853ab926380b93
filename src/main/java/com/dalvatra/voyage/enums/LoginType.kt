/*
 * Numeric code for each login method; LoginEventExtra.parse maps every entry.
 */
package com.dalvatra.voyage.enums

// 1表示游客登录，11开始表示第三方登录
enum class LoginType(val type: Int) {
    GUEST(1),
    FACEBOOK(11),
    GOOGLE(12),
    LINE(13)
    ;
}
