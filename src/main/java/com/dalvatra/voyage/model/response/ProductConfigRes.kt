/*
 * Describes a product along with a third-party product id and type.
 */
package com.dalvatra.voyage.model.response

import com.dalvatra.lib.api.model.IModel

/**
 * Each field has a default, so a no-argument instance is possible.
 */
data class ProductConfigRes(
    val productId: String = "",
    val productName: String = "",
    val productType: Int = 0,
    val thirdProductId: String = "",
    val thirdType: Int = 0
): IModel
