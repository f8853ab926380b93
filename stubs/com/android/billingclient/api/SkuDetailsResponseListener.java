/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): answer of
 * querySkuDetailsAsync (the list is null on failure).
 */
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
