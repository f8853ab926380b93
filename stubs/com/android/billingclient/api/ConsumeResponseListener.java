/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): answer of consumeAsync,
 * with the token it was asked to consume.
 */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
