package com.dalvatra.voyage.model

import com.dalvatra.lib.api.model.IModel
import com.dalvatra.voyage.model.response.FacebookConfig
import com.dalvatra.voyage.model.response.GoogleConfig
import com.dalvatra.voyage.model.response.LineConfig

/**
 * client/init/config 返回的配置；未配置的第三方登录为null
 */
data class SystemConfigRes(
    val googleConfig: GoogleConfig? = null,
    val facebookConfig: FacebookConfig? = null,
    val lineConfig: LineConfig? = null,
    val antiAddictionInterval: Int = 0
) : IModel
