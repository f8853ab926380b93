package com.dalvatra.voyage.model.request

/**
 * 游戏上报的角色信息，ext 为游戏自定义字段
 */
data class GameRoleInfoParam(
    val serverId: String,
    val serverName: String,
    val roleId: String,
    val roleName: String,
    val roleLv: Int,
    val rolePower: Long = 0,
    val roleBalance: Long = 0,
    val vipLv: Int = 0,
    val guildName: String = "",
    val chapter: String = "",
    val ext: Map<String, String?> = emptyMap()
)
