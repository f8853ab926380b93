/*
 * Pairs a product's server-side config with its store-localized price details.
 */
package com.dalvatra.voyage.model.user

import com.dalvatra.voyage.model.response.ProductConfigRes

data class ProductDetailRes(
  val productConfigRes: ProductConfigRes,
  val productLocalizeConfig: ProductLocalizeConfig
)
