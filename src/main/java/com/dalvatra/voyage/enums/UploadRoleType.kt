/*
 * Only CREATE marks a new role; UPDATE covers every later report.
 */
package com.dalvatra.voyage.enums

/**
 * 角色信息上报类型：CREATE 为创角，其余为已有角色的更新
 */
enum class UploadRoleType {
    CREATE,
    UPDATE
}
