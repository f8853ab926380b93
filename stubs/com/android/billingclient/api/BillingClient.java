/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), which is not served here.
 * The client connects at once (OK, answered on the main looper) and answers like a Play account
 * that pays for nothing: every queried product exists (with the id and type asked for) and has a
 * one-time offer at Catalogue's price and currency when Catalogue prices it, no offer otherwise; a
 * billing flow for an offered product returns OK, then ends USER_CANCELED through the
 * PurchasesUpdatedListener (a product without an offer can't be bought: ITEM_UNAVAILABLE); nothing
 * is owned, so queryPurchasesAsync answers OK with an empty list and consume/acknowledge answer
 * ITEM_NOT_OWNED. Every asynchronous answer is posted on the main looper.
 *
 * Test seam: BillingClient.store (null by default, which is the unpaying account above). Only
 * tests set it, to a Store that ends flows paid (checkout returns a Purchase, PURCHASED or PENDING,
 * carrying the flow's obfuscated ids and a purchase token) and reports, consumes and acknowledges
 * owned purchases; they set it back to null afterwards. The shipped code never sets it. Tests
 * alone may also hand the connected clients a purchase made outside any flow (purchasedOutsideFlow),
 * or set serviceAnswer to a failing code, which every new connection then ends with.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    /** The Play account behind every client; null is the account that pays for nothing. */
    public static volatile Store store;

    /** The Play account's side of billing. Only tests implement it. */
    public interface Store {
        /**
         * Ends a launched billing flow: the purchase made, or null when the buyer leaves without
         * paying (the flow then ends USER_CANCELED).
         */
        Purchase checkout(String productId, String productType,
                          String obfuscatedAccountId, String obfuscatedProfileId);

        /** The purchases of productType the account owns now (bought, not consumed). */
        default List<Purchase> owned(String productType) {
            return Collections.emptyList();
        }

        /** Consumes the owned purchase with this token; false when the account owns none. */
        default boolean consume(String purchaseToken) {
            return false;
        }

        /** Acknowledges the owned purchase with this token; false when the account owns none. */
        default boolean acknowledge(String purchaseToken) {
            return false;
        }
    }

    private static final Store UNPAID = (productId, productType, accountId, profileId) -> null;

    /** The connected clients: Play tells each of purchases made outside its billing flows. */
    private static final List<BillingClient> CONNECTED = new CopyOnWriteArrayList<>();

    /** Test seam: how the Play service answers a new connection; OK unless a test sets it. */
    public static volatile int serviceAnswer = BillingResponseCode.OK;

    /**
     * Test seam, like store: a purchase the account made outside any billing flow (a pending
     * purchase paid later, a promo code redeemed in the Play Store) reaches the
     * PurchasesUpdatedListener of every connected client, OK with that purchase.
     */
    public static void purchasedOutsideFlow(Purchase purchase) {
        for (BillingClient client : CONNECTED) {
            final List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            post(() -> client.purchasesUpdatedListener.onPurchasesUpdated(ok(), purchases));
        }
    }

    public interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchasesEnabled) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(listener);
        }
    }

    public int getConnectionState() {
        return connectionState;
    }

    public synchronized void startConnection(final BillingClientStateListener listener) {
        switch (connectionState) {
            case ConnectionState.CONNECTED:
                post(() -> listener.onBillingSetupFinished(ok()));
                break;
            case ConnectionState.CONNECTING:
                post(() -> listener.onBillingSetupFinished(new BillingResult(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Client is already in the process of connecting to billing service.")));
                break;
            case ConnectionState.CLOSED:
                post(() -> listener.onBillingSetupFinished(new BillingResult(
                        BillingResponseCode.DEVELOPER_ERROR,
                        "Client was already closed and can't be reused. Please create another instance.")));
                break;
            default:
                final int answer = serviceAnswer;
                if (answer != BillingResponseCode.OK) {
                    post(() -> listener.onBillingSetupFinished(new BillingResult(answer, "Billing service unavailable.")));
                    break;
                }
                connectionState = ConnectionState.CONNECTING;
                post(() -> {
                    synchronized (BillingClient.this) {
                        // endConnection before the service answered: nobody is told.
                        if (connectionState != ConnectionState.CONNECTING) {
                            return;
                        }
                        connectionState = ConnectionState.CONNECTED;
                        CONNECTED.add(BillingClient.this);
                    }
                    listener.onBillingSetupFinished(ok());
                });
        }
    }

    public synchronized void endConnection() {
        connectionState = ConnectionState.CLOSED;
        CONNECTED.remove(this);
    }

    /** Every feature this client knows is supported once connected. */
    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? ok() : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params,
                                         final ProductDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            Catalogue.Price price = Catalogue.price(product.getProductId());
            ProductDetails.OneTimePurchaseOfferDetails offer = price == null ? null
                    : new ProductDetails.OneTimePurchaseOfferDetails(
                            price.micros, price.currency, price.formatted());
            details.add(new ProductDetails(product.getProductId(), product.getProductType(), offer));
        }
        post(() -> listener.onProductDetailsResponse(ok(), details));
    }

    /** SKU details carry a price, so only products that Catalogue prices are found. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(disconnected(), null));
            return;
        }
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            Catalogue.Price price = Catalogue.price(sku);
            if (price != null) {
                details.add(new SkuDetails(sku, params.getType(), price.micros, price.currency,
                        price.formatted()));
            }
        }
        post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    /**
     * Returns at once; the flow's outcome comes later through the PurchasesUpdatedListener:
     * ITEM_ALREADY_OWNED when the account owns the in-app product, OK with the purchase when the
     * account pays, USER_CANCELED otherwise.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        final String productId;
        final String productType;
        if (params.getSkuDetails() != null) {
            productId = params.getSkuDetails().getSku();
            productType = params.getSkuDetails().getType();
        } else if (!params.getProductDetailsParamsList().isEmpty()) {
            ProductDetails details = params.getProductDetailsParamsList().get(0).getProductDetails();
            if (details.getOneTimePurchaseOfferDetails() == null) {
                return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE,
                        "The product has no offer and can't be bought.");
            }
            productId = details.getProductId();
            productType = details.getProductType();
        } else {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR,
                    "No product was given for the billing flow.");
        }
        final String accountId = params.getObfuscatedAccountId();
        final String profileId = params.getObfuscatedProfileId();
        post(() -> endBillingFlow(productId, productType, accountId, profileId));
        return ok();
    }

    private void endBillingFlow(String productId, String productType, String accountId, String profileId) {
        Store account = account();
        if (ProductType.INAPP.equals(productType)) {
            for (Purchase owned : account.owned(ProductType.INAPP)) {
                if (owned.getProducts().contains(productId)) {
                    purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                            BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
                    return;
                }
            }
        }
        Purchase purchase = account.checkout(productId, productType, accountId, profileId);
        if (purchase == null) {
            purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(
                    BillingResponseCode.USER_CANCELED, "The user canceled the purchase flow."), null);
        } else {
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            purchasesUpdatedListener.onPurchasesUpdated(ok(), purchases);
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (account().consume(token)) {
            result = ok();
        } else {
            result = notOwned();
        }
        post(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener listener) {
        final BillingResult result;
        if (!isReady()) {
            result = disconnected();
        } else if (account().acknowledge(params.getPurchaseToken())) {
            result = ok();
        } else {
            result = notOwned();
        }
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        if (!isReady()) {
            post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        final List<Purchase> purchases = new ArrayList<>(account().owned(params.getProductType()));
        post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }

    private boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    private static Store account() {
        Store current = store;
        return current != null ? current : UNPAID;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED,
                "Service connection is disconnected.");
    }

    private static BillingResult notOwned() {
        return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
    }
}
