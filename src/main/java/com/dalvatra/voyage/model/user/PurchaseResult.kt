/*
 * Bundles a purchase record with a Boolean outcome; both fields can be reassigned.
 */
package com.dalvatra.voyage.model.user

import com.dalvatra.voyage.model.PurchaseCPRecord

data class PurchaseResult(
  var cpRecord: PurchaseCPRecord,
  var result: Boolean,
)
