package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

/**
 * 创建订单时后端签发的订单凭证
 */
data class Credential(
    var token: String = "",
    var expireTime: Long = 0
) : IModel
