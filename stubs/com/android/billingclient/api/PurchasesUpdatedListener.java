/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): receives the outcome of
 * billing flows (purchases is null when none came).
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
