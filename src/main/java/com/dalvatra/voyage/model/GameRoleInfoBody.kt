package com.dalvatra.voyage.model

import com.dalvatra.lib.api.model.IModel

/**
 * 上报到 client/data/roleInfo 的角色信息，createRole 标记创角
 */
data class GameRoleInfoBody(
    val serverId: String,
    val serverName: String,
    val roleId: String,
    val roleName: String,
    val roleLv: Int,
    val rolePower: Long,
    val roleBalance: Long,
    val vipLv: Int,
    val guildName: String,
    val chapter: String,
    val createRole: Boolean,
    val ext: MutableMap<String, String> = mutableMapOf()
) : IModel
