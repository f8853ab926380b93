/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): a purchase. The stand-in
 * itself never makes one (its account pays for nothing); the public constructor is for a test's
 * BillingClient.Store.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    private final String productId;
    private final String purchaseToken;
    private final int purchaseState;
    private final int quantity;
    private final boolean acknowledged;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    /**
     * @param purchaseState one of {@link PurchaseState}
     * @param obfuscatedAccountId the billing flow's obfuscated account id, or null
     * @param obfuscatedProfileId the billing flow's obfuscated profile id, or null
     */
    public Purchase(String productId, String purchaseToken, int purchaseState, int quantity,
                    boolean acknowledged, String obfuscatedAccountId, String obfuscatedProfileId) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.quantity = quantity;
        this.acknowledged = acknowledged;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Null when the billing flow set neither id. */
    public AccountIdentifiers getAccountIdentifiers() {
        if (obfuscatedAccountId == null && obfuscatedProfileId == null) {
            return null;
        }
        return new AccountIdentifiers(obfuscatedAccountId, obfuscatedProfileId);
    }
}
