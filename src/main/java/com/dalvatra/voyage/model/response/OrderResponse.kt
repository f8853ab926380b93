/*
 * Mutable order record: order numbers, open id, status, product, count, channel, and creation and
 * payment times as Longs.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

data class OrderResponse(
    var cpOrderNo: String,
    var createTime: Long,
    var openId: String,
    var orderNo: String,
    var orderStatus: Int,
    var payTime: Long,
    var productId: String,
    var productCount: Int,
    var purchaseChannel: Int
) : IModel {
}
