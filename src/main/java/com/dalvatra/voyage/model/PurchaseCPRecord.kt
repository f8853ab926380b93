/*
 * Packs product id, product type and CP order number into one string joined by
 * PurchaseBusiness.OMEGA_MARKER; parse splits such a string back into a record.
 */
package com.dalvatra.voyage.model

import com.dalvatra.lib.api.model.IModel
import com.dalvatra.voyage.business.PurchaseBusiness

/**
 * CP 侧的购买记录，toString() 写入谷歌订单的 obfuscatedAccountId（最多 64 个字符），
 * 字段以 Ω 分隔，parse 读回；VoyageApi 不允许 id 中出现 Ω，所以分隔不会有歧义
 */
data class PurchaseCPRecord(
    val productId: String,
    val productType: Int,
    val cpOrderNo: String
) : IModel {

    override fun toString(): String {
        return listOf(productId, productType.toString(), cpOrderNo)
            .joinToString(PurchaseBusiness.OMEGA_MARKER)
    }

    companion object {

        /** 格式不对（字段数、空 id、类型不是整数）时返回 null */
        fun parse(value: String): PurchaseCPRecord? {
            // Example: id p1, type 2 and order c9 split into three parts, the type parses to 2,
            // and the record returns. A type of x, or an empty id, gives null.
            val parts = value.split(PurchaseBusiness.OMEGA_MARKER)
            if (parts.size != 3) {
                return null
            }
            val productType = parts[1].toIntOrNull() ?: return null
            if (parts[0].isEmpty() || parts[2].isEmpty()) {
                return null
            }
            return PurchaseCPRecord(parts[0], productType, parts[2])
        }
    }
}
