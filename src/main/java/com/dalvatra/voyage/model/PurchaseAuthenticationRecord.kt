package com.dalvatra.voyage.model

/**
 * 商品订单购买信息的记录
 */
data class PurchaseAuthenticationRecord(
    //用户上报的订单号
    var orderId: String?,
    //订单凭证
    var orderNo: String?,
    //购买的商品对应的packageName
    var packageName: String?,
    //当前商品订单购买的时间
    var purchaseTime: Long?,
    //当前商品订单购买所用的货币名
    var currency: String?,
    //当前商品订单购买的价格
    var price: Double?,
    //订单的状态
    var purchaseState: Int?,
    var quantity: Int?,
    var acknowledged: Boolean?
)
