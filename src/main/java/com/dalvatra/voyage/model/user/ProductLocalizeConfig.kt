/*
 * Holds store price details; each field is nullable and defaults to an empty string or zero.
 */
package com.dalvatra.voyage.model.user

data class ProductLocalizeConfig(
  val priceCurrencyCode: String? = "",
  val formattedPrice: String? = "",
  val priceAmountMicros: Long? = 0
)
