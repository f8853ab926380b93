package com.dalvatra.lib.purchase.google

/**
 * 用于 [GooglePurchase.queryProductDetail] 方法，标识
 * 请求 [productId] 谷歌商品详情
 */
data class ProductQuery(val productId: String, val productType: GoogleProductType)
