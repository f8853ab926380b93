/*
 * Maps the two product kinds to Play Billing type strings, with one mapping for ProductDetails
 * queries and another for the older SkuDetails queries.
 */
package com.dalvatra.lib.purchase.google

import com.android.billingclient.api.BillingClient

/**
 * 谷歌商品类型：CONSUME 为可消耗的一次性商品，SUBSCRIBE 为订阅
 */
enum class GoogleProductType {
    CONSUME,
    SUBSCRIBE;

    /** 转换为 ProductDetails 查询所用的商品类型 */
    fun translate(): String = when (this) {
        CONSUME -> BillingClient.ProductType.INAPP
        SUBSCRIBE -> BillingClient.ProductType.SUBS
    }

    /** 转换为旧版 SkuDetails 查询所用的类型 */
    fun translateToSkuType(): String = when (this) {
        CONSUME -> BillingClient.SkuType.INAPP
        SUBSCRIBE -> BillingClient.SkuType.SUBS
    }
}
