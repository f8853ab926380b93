/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing): the store's price list.
 * Products it lists have a one-time offer at this price; any other product has no offer.
 */
package com.android.billingclient.api;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

final class Catalogue {

    private static final Map<String, Price> PRICES = new HashMap<>();

    static {
        PRICES.put("com.nortenex.heroestdmaze.gem60", new Price(990_000L, "USD"));
        PRICES.put("com.nortenex.heroestdmaze.gem300", new Price(4_990_000L, "USD"));
        PRICES.put("com.nortenex.heroestdmaze.monthcard", new Price(4_990_000L, "USD"));
    }

    private Catalogue() {
    }

    /** The price of productId, or null when the store does not sell it. */
    static Price price(String productId) {
        return PRICES.get(productId);
    }

    static final class Price {
        final long micros;
        final String currency;

        Price(long micros, String currency) {
            this.micros = micros;
            this.currency = currency;
        }

        /** The price as the device's locale writes it, e.g. "$0.99". */
        String formatted() {
            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
            format.setCurrency(Currency.getInstance(currency));
            return format.format(BigDecimal.valueOf(micros, 6));
        }
    }
}
