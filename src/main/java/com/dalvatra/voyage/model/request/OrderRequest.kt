/*
 * An order request whose price and currency start as 0.0 and null and are set after the store
 * query. toParamBody returns all five fields in a fixed insertion order.
 */
package com.dalvatra.voyage.model.request

/**
 * 创建订单的请求；price（货币单位，两位小数）和 currency 取自谷歌商品详情，在查询后填入
 */
class OrderRequest(
    val cpOrderNo: String,
    val productId: String,
    val extra: Map<String, Any>?
) {
    var price: Double = 0.0
    var currency: String? = null

    /** requestWithBody 以 JSON 发送的请求体 */
    fun toParamBody(): Map<String, Any?> {
        return linkedMapOf(
            "cpOrderNo" to cpOrderNo,
            "productId" to productId,
            "price" to price,
            "currency" to currency,
            "extra" to extra
        )
    }
}
