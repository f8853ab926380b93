/*
 * Lists billing result codes, each pairing an integer with a string resource, and exposes them
 * through IBusinessCode's code() and message(). Success is 0 and every other code is negative,
 * grouped by hundreds: -100s for client and product query, -200 for availability, -300 for
 * launching the flow, -400s for purchase results, and -430/-440 for purchase confirmation.
 */
package com.dalvatra.lib.purchase.google

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.model.IBusinessCode

/**
 * Google Billing business code
 */
enum class GoogleBillingCode(
  internal val code: Int,
  @StringRes private val strRes: Int
) : IBusinessCode {
  // call the purchase interface successfully
  SUCCESS(0, R.string.google_billing_success),

  // client ready
  CLIENT_READY(-100, R.string.google_billing_client_ready),
  QUERY_PRODUCT_FAILED(-101, R.string.google_billing_query_product_failed),

  // purchase error
  PURCHASE_UNAVAILABLE(-200, R.string.google_billing_unavailable),
  START_BILLING_FLOW_FAILED(-300, R.string.google_billing_start_flow_failed),

  // BillingResult
  BILLING_FAILED(-400, R.string.google_billing_purchase_failed),
  BILLING_PENDING(-401, R.string.google_billing_purchase_pending),
  DEVELOP_PAYLOAD_LENGTH_INVALID(-402, R.string.google_billing_payload_length_invalid),
  ALREADY_IN_PURCHASE(-403, R.string.google_billing_same_product_in_purchase),
  ALREADY_OWNED(-410, R.string.google_billing_already_owned),
  QUERY_BILLING_EMPTY(-420, R.string.google_billing_query_billing_empty),

  // confirm purchase error
  PURCHASE_NOT_PURCHASED(-430, R.string.google_billing_order_not_purchased),
  PURCHASE_ALREADY_ACKNOWLEDGED(-440, R.string.google_billing_purchase_already_confirmed),
  /**
   * This semicolon closes the entry list, which the member functions below require.
   */
  ;

  override fun code(): Int {
    return code
  }

  override fun message(): String {
    // The text is looked up through the application from Utils on each call. A non-positive
    // resource id returns an empty string instead of being looked up.
    return if (strRes > 0) Utils.getApp().getString(strRes) else ""
  }
}
