package com.dalvatra.voyage.model

import com.dalvatra.lib.api.model.IModel

/**
 * 登录结果：register 为 true 表示本次登录注册了新账号
 */
data class LoginRes(
    val openId: String = "",
    val token: String = "",
    val register: Boolean = false
) : IModel
