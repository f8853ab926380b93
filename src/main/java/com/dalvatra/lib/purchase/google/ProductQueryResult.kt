/*
 * Carries the result of one store query; the query used decides which field is set, and
 * ProductDetailCallback reads productDetails before skuDetails.
 */
package com.dalvatra.lib.purchase.google

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

/**
 * 一个商品的查询结果：ProductDetails 查询填 [productDetails]，旧版 SKU 查询填 [skuDetails]
 */
class ProductQueryResult(
    product: ProductDetails? = null,
    sku: SkuDetails? = null
) {
    val productDetails: ProductDetails? = product
    val skuDetails: SkuDetails? = sku
}
