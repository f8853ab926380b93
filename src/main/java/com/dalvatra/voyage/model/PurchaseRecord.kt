/*
 * Joins order number, currency and price with PurchaseBusiness.OMEGA_MARKER into one string; parse
 * restores a record from it.
 */
package com.dalvatra.voyage.model

import com.dalvatra.lib.api.model.IModel
import com.dalvatra.voyage.business.PurchaseBusiness
import java.math.BigDecimal

/**
 * SDK 订单的购买记录，toString() 写入谷歌订单的 obfuscatedProfileId（最多 64 个字符），
 * 字段以 Ω 分隔，null 的币种写为空，parse 读回
 */
data class PurchaseRecord(
    val orderNo: String,
    val currency: String?,
    val price: Double
) : IModel {

    /**
     * toPlainString keeps the price free of exponents, so 1.0E7 is written as 10000000.
     */
    override fun toString(): String {
        return listOf(
            orderNo,
            currency ?: "",
            BigDecimal.valueOf(price).toPlainString()
        ).joinToString(PurchaseBusiness.OMEGA_MARKER)
    }

    companion object {

        /** 格式不对（字段数、空订单号、价格不是数字）时返回 null */
        fun parse(value: String): PurchaseRecord? {
            val parts = value.split(PurchaseBusiness.OMEGA_MARKER)
            if (parts.size != 3 || parts[0].isEmpty()) {
                return null
            }
            val price = parts[2].toDoubleOrNull() ?: return null
            // An empty currency field, which toString writes for null, reads back as null, so a
            // null currency survives the round trip.
            return PurchaseRecord(parts[0], parts[1].ifEmpty { null }, price)
        }
    }
}
