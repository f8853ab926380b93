/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): a product with its price,
 * from the older SKU details query.
 */
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String price;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode, String price) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    /** The formatted price, e.g. "$0.99". */
    public String getPrice() {
        return price;
    }
}
