/*
 * Drives Google Play Billing through one BillingClient: it connects, queries product details (or
 * SKU details when the feature check says product details are unsupported), launches purchase
 * flows, confirms purchases by acknowledging or consuming them, and lists owned purchases.
 * ensureBillingClientAvailable must run first, and its CLIENT_READY reply should be awaited,
 * because the other calls dereference the client with !!. Connection results fan out through
 * ConnectionListener's queue. Purchase results go through PurchaseUpdateListener to the one
 * callback registered by the current flow, or to commonPurchaseCallback when none is registered.
 * Both listeners post their replies to the main thread.
 */
package com.dalvatra.lib.purchase.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.blankj.utilcode.util.ThreadUtils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.onCallback
import com.dalvatra.lib.log.ILogger

class BillingManager {

    /**
     * The single PurchasesUpdatedListener handed to every client that initBillingClient builds. It
     * holds at most one pending purchase callback, which is what makes a second purchase report
     * ALREADY_IN_PURCHASE while one is still running.
     */
    private val purchaseUpdateListener = PurchaseUpdateListener()
    /**
     * Shared queue of callers waiting for a connection result. The same object is passed to every
     * startConnection, so callers queued against an older client are drained by the next setup
     * result.
     */
    private var connectionListener = ConnectionListener()

    /**
     * Null until the first ensureBillingClientAvailable. Every other method here dereferences it
     * with !!, so they may run only after that call has built it.
     */
    private var billingClient: BillingClient? = null

    /**
     * Reuses the current client unless it is missing or CLOSED, then queues the callback and
     * starts a connection. The callback is registered before startConnection so that a setup
     * result cannot arrive before it is queued. The reply comes later on the main thread as
     * CLIENT_READY or PURCHASE_UNAVAILABLE from ConnectionListener.
     */
    internal fun ensureBillingClientAvailable(
        context: Context,
        callback: IJsonCallback
    ) {
        billingClient?.let {
            if (it.connectionState == BillingClient.ConnectionState.CLOSED) {
                initBillingClient(context)
            }
        } ?: run {
            initBillingClient(context)
        }
        connectionListener.register(callback)
        billingClient!!.startConnection(connectionListener)
    }

    /**
     * The feature check's response code picks the path. FEATURE_NOT_SUPPORTED falls back to the
     * SKU query, and OK uses product details. Any other code fails the callback with
     * QUERY_PRODUCT_FAILED, and no query runs at all.
     */
    internal fun queryInternal(
        queries: List<ProductQuery>,
        callback: ICallback<List<ProductQueryResult>>
    ) {
        val featureResult = billingClient!!.isFeatureSupported("fff")
        when (featureResult.responseCode) {
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                ILogger.getLogger(TAG).warn(
                    "query product details feature not supported," +
                            "use query sku instead, " +
                            "code: ${featureResult.responseCode}," +
                            "message: ${featureResult.debugMessage}"
                )
                querySkuDetails(queries, callback)
            }
            BillingClient.BillingResponseCode.OK -> {
                ILogger.getLogger(TAG)
                    .info("query product details feature is supported")
                queryProductDetails(queries, callback)
            }
            else -> {
                callback.onCallback(
                    GoogleBillingCode.QUERY_PRODUCT_FAILED.code(),
                    "check query product feature failed, code: ${featureResult.responseCode}," +
                            "message: ${featureResult.debugMessage}"
                )
            }
        }
    }

    /**
     * SKU-based twin of purchaseInternal for clients without product details support; its checks,
     * registration and failure handling match that method step by step.
     */
    internal fun purchaseInternalBySku(
        activity: Activity,
        skuDetails: SkuDetails,
        accountId: String,
        profileId: String,
        callback: ICallback<Purchase>
    ) {
        // Each id is checked on its own against the limit. A 65-character account id rejects the
        // purchase even when the profile id is empty, and nothing is launched.
        if (accountId.length > MAX_DEVELOPER_PAYLOAD_LENGTH
            || profileId.length > MAX_DEVELOPER_PAYLOAD_LENGTH
        ) {
            callback.onCallback(GoogleBillingCode.DEVELOP_PAYLOAD_LENGTH_INVALID)
            return
        }
        // Only one flow may hold the listener slot. A flow whose result has not yet been delivered
        // blocks any new one.
        if (purchaseUpdateListener.checkExists()) {
            callback.onCallback(GoogleBillingCode.ALREADY_IN_PURCHASE)
            return
        }
        val params = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails).apply {
                // Empty ids are left unset instead of being sent as empty strings.
                if (accountId.isNotEmpty()) {
                    setObfuscatedAccountId(accountId)
                }
                if (profileId.isNotEmpty()) {
                    setObfuscatedProfileId(profileId)
                }
            }
            .build()
        // launchBillingFlow only reports whether the flow started; the purchase itself arrives
        // later in PurchaseUpdateListener.onPurchasesUpdated, so the callback is registered only
        // on OK. On failure the slot stays empty, so a retry is allowed at once.
        val billingResult = billingClient!!.launchBillingFlow(activity, params)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            ILogger.getLogger(TAG).info("start sku billing flow success")
            purchaseUpdateListener.register(callback)
        } else {
            ILogger.getLogger(TAG).warn("start sku billing flow failed: $billingResult")
            callback.onCallback(
                GoogleBillingCode.START_BILLING_FLOW_FAILED.code(),
                billingResult.toString()
            )
        }
    }

    internal fun purchaseInternal(
        activity: Activity,
        productDetails: ProductDetails,
        accountId: String,
        profileId: String,
        callback: ICallback<Purchase>
    ) {
        if (accountId.length > MAX_DEVELOPER_PAYLOAD_LENGTH
            || profileId.length > MAX_DEVELOPER_PAYLOAD_LENGTH
        ) {
            callback.onCallback(GoogleBillingCode.DEVELOP_PAYLOAD_LENGTH_INVALID)
            return
        }
        if (purchaseUpdateListener.checkExists()) {
            callback.onCallback(GoogleBillingCode.ALREADY_IN_PURCHASE)
            return
        }
        // One ProductDetailsParams for the single product. When the product has subscription
        // offers, the first offer's token is attached; products without offers get no token.
        val productDetailsParamsList =
            arrayListOf(BillingFlowParams.ProductDetailsParams.newBuilder().apply {
                setProductDetails(productDetails)
                val subscriptions = productDetails.subscriptionOfferDetails
                if (subscriptions?.isNotEmpty() == true) {
                    // use the first subscription offer
                    setOfferToken(subscriptions[0].offerToken)
                }
            }.build())

        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)

        if (accountId.isNotEmpty()) {
            builder.setObfuscatedAccountId(accountId)
        }

        if (profileId.isNotEmpty()) {
            builder.setObfuscatedProfileId(profileId)
        }

        val params = builder.build()
        val billingResult = billingClient!!.launchBillingFlow(activity, params)
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            ILogger.getLogger(TAG)
                .info("start billing flow success")
            purchaseUpdateListener.register(callback)
        } else {
            ILogger.getLogger(TAG)
                .warn("start billing flow failed: $billingResult")
            callback.onCallback(
                GoogleBillingCode.START_BILLING_FLOW_FAILED.code(),
                billingResult.toString()
            )
        }
    }

    /**
     * Routes confirmation by product type. SUBSCRIBE purchases are acknowledged, and CONSUME
     * purchases are consumed so they can be bought again. Any other type returns without ever
     * calling the callback.
     */
    internal fun confirmPurchase(
        purchase: Purchase,
        productType: GoogleProductType,
        callback: IJsonCallback
    ) {
        when (productType) {
            GoogleProductType.SUBSCRIBE -> {
                acknowledgePurchase(purchase, callback)
            }
            GoogleProductType.CONSUME -> {
                consumePurchase(purchase, callback)
            }
            else -> {
                // ignore
            }
        }
    }

    internal fun consumePurchase(
        purchase: Purchase,
        callback: IJsonCallback
    ) {
        // Pending or unspecified purchases are refused synchronously, before any call to the
        // client.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            callback.onCallback(GoogleBillingCode.PURCHASE_NOT_PURCHASED)
            return
        }
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The reply carries the raw billing response code, not a GoogleBillingCode; see
        // onPurchaseConsumed.
        billingClient!!.consumeAsync(consumeParams) { result, purchaseToken ->
            onPurchaseConsumed(callback, result, purchaseToken)
        }
    }

    /**
     * Runs two independent async queries, one for in-app items and one for subscriptions, that
     * share one listener. The callback therefore fires once per purchase found of each type, plus
     * once with QUERY_BILLING_EMPTY for each type that has none. For example, a user owning only
     * one subscription gets QUERY_BILLING_EMPTY from the INAPP query and SUCCESS from the SUBS
     * query, in either order.
     */
    internal fun queryPurchase(callback: ICallback<Purchase>) {
        val listener = PurchasesResponseListener { billingResult, purchases ->
            onPurchasesQueried(callback, this@BillingManager, billingResult, purchases)
        }
        val inAppParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
        billingClient!!.queryPurchasesAsync(inAppParams.build(), listener)

        val subsParams = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.SUBS)
        billingClient!!.queryPurchasesAsync(subsParams.build(), listener)
    }

    /**
     * Each query becomes its own Product entry with its own type, so in-app and subscription ids
     * can be mixed in one request. The callback then gets one ProductQueryResult per returned
     * ProductDetails.
     */
    internal fun queryProductDetails(
        queries: List<ProductQuery>,
        callback: ICallback<List<ProductQueryResult>>
    ) {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(queries.map {
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it.productId)
                    .setProductType(it.productType.translate())
                    .build()
                product
            })
            .build()
        billingClient!!.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            onProductDetailsQueried(callback, billingResult, productDetailsList)
        }
    }

    /**
     * A SKU request takes a single type, read from the first query only. The list must therefore
     * be non-empty, and all entries are requested as that one type.
     */
    internal fun querySkuDetails(
        queries: List<ProductQuery>,
        callback: ICallback<List<ProductQueryResult>>
    ) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(queries.map { it.productId })
            .setType(queries[0].productType.translateToSkuType())
            .build()
        billingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            onSkuDetailsQueried(callback, billingResult, skuDetailsList)
        }
    }

    /**
     * After endConnection the client reports CLOSED, so the next ensureBillingClientAvailable
     * builds a fresh one. Clearing both listeners drops any queued connection callbacks and the
     * pending purchase callback without notifying them.
     */
    internal fun release() {
        billingClient?.endConnection()
        connectionListener.clean()
        purchaseUpdateListener.clean()
    }

    /**
     * enablePendingPurchases lets flows return PENDING purchases, which dispatchPurchases reports
     * as BILLING_PENDING.
     */
    private fun initBillingClient(context: Context) {
        billingClient = BillingClient.newBuilder(context).apply {
            setListener(purchaseUpdateListener)
            enablePendingPurchases()
        }.build()
    }

    private fun onProductDetailsQueried(
        callback: ICallback<List<ProductQueryResult>>,
        billingResult: BillingResult,
        productDetailsList: MutableList<ProductDetails>
    ) {
        ILogger.getLogger(TAG)
            .info("query product info code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val productResults = productDetailsList.map { ProductQueryResult(product = it) }
            callback.onCallback(
                GoogleBillingCode.SUCCESS,
                productResults
            )
        } else {
            callback.onCallback(
                GoogleBillingCode.QUERY_PRODUCT_FAILED.code(),
                "query produce failed, code: ${billingResult.responseCode}," +
                        " message: ${billingResult.debugMessage}"
            )
        }
    }

    /**
     * manager is the enclosing instance passed in from queryPurchase's lambda; it is used only for
     * logging.
     */
    private fun onPurchasesQueried(
        callback: ICallback<Purchase>,
        manager: BillingManager,
        billingResult: BillingResult,
        purchases: MutableList<Purchase>
    ) {
        ILogger.getLogger(TAG)
            .info("query purchase: $billingResult, purchases size: ${purchases.size}")
        // The empty check runs before the response code is read. A failed query that returns no
        // purchases therefore reports QUERY_BILLING_EMPTY rather than BILLING_FAILED.
        if (purchases.isEmpty()) {
            callback.onCallback(
                GoogleBillingCode.QUERY_BILLING_EMPTY.code(),
                billingResult.toString()
            )
            return
        }
        // On OK each purchase gets its own callback. PURCHASED maps to SUCCESS, PENDING to
        // BILLING_PENDING and any other state to BILLING_FAILED, and each call carries the
        // purchase.
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                purchases.forEach {
                    manager.logPurchase(it)
                    when (it.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            callback.onCallback(GoogleBillingCode.SUCCESS, it)
                        }
                        Purchase.PurchaseState.PENDING -> {
                            callback.onCallback(
                                GoogleBillingCode.BILLING_PENDING,
                                it
                            )
                        }
                        else -> callback.onCallback(
                            GoogleBillingCode.BILLING_FAILED,
                            it
                        )
                    }
                }
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchases.forEach {
                    manager.logPurchase(it)
                    callback.onCallback(GoogleBillingCode.ALREADY_OWNED, it)
                }
            }
            else -> {
                callback.onCallback(
                    GoogleBillingCode.BILLING_FAILED.code(),
                    billingResult.toString()
                )
            }
        }
    }

    /**
     * Forwards the library response code and debug message unchanged; the purchase token is only
     * logged.
     */
    private fun onPurchaseConsumed(
        callback: IJsonCallback,
        result: BillingResult,
        purchaseToken: String
    ) {
        ILogger.getLogger(TAG).info("consume purchase: $result, string: $purchaseToken")
        callback.onCallback(result.responseCode, result.debugMessage)
    }

    /**
     * Only a PURCHASED purchase that is not yet acknowledged is sent to the client. Both checks
     * answer the callback synchronously, with no client call.
     */
    private fun acknowledgePurchase(
        purchase: Purchase,
        callback: IJsonCallback
    ) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            callback.onCallback(GoogleBillingCode.PURCHASE_NOT_PURCHASED)
            return
        }
        if (purchase.isAcknowledged) {
            callback.onCallback(GoogleBillingCode.PURCHASE_ALREADY_ACKNOWLEDGED)
            return
        }
        val acknowledgePurchaseParams: AcknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
        billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            onPurchaseAcknowledged(callback, billingResult)
        }
    }

    /**
     * Like onPurchaseConsumed, passes the billing library's own response code through rather than
     * a GoogleBillingCode.
     */
    private fun onPurchaseAcknowledged(callback: IJsonCallback, billingResult: BillingResult) {
        ILogger.getLogger(TAG)
            .info("acknowledge purchase: $billingResult")
        callback.onCallback(billingResult.responseCode, billingResult.debugMessage)
    }

    /**
     * Mirrors onProductDetailsQueried for the SKU path, wrapping each SkuDetails in a
     * ProductQueryResult with its sku field set.
     */
    private fun onSkuDetailsQueried(
        callback: ICallback<List<ProductQueryResult>>,
        billingResult: BillingResult,
        skuDetailsList: List<SkuDetails>?
    ) {
        ILogger.getLogger(TAG)
            .info("query sku info code: ${billingResult.responseCode}, message: ${billingResult.debugMessage}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val listResult = skuDetailsList!!.map { ProductQueryResult(sku = it) }
            callback.onCallback(
                GoogleBillingCode.SUCCESS,
                listResult
            )
        } else {
            callback.onCallback(
                GoogleBillingCode.QUERY_PRODUCT_FAILED.code(),
                "query sku failed, code: ${billingResult.responseCode}," +
                        " message: ${billingResult.debugMessage}"
            )
        }
    }

    /**
     * Product ids are joined with the default ", " separator, so a purchase of two products logs
     * both ids on one line.
     */
    private fun logPurchase(
        purchase: Purchase
    ) {
        val log = ILogger.getLogger(TAG)
        log.info(
            "current purchase------------->\n" +
                    "product ids: ${purchase.products.joinToString { it }}\n" +
                    "purchase state: ${purchase.purchaseState}"
        )
    }

    /**
     * Fallback that receives purchase updates whenever no per-flow callback is registered. That
     * covers updates arriving after the registered callback was already used, or before any flow
     * started here.
     */
    internal var commonPurchaseCallback: ICallback<Purchase>? = null

    companion object {
        private const val TAG = "google-purchase"
        private const val MAX_DEVELOPER_PAYLOAD_LENGTH = 64
    }

    /**
     * Collects every caller waiting on a connection and answers all of them with the next setup
     * result that is not DEVELOPER_ERROR.
     */
    inner class ConnectionListener : BillingClientStateListener {

        /**
         * Guarded by a lock on the ConnectionListener class object, which every instance shares,
         * not only this one.
         */
        private val callbacks = arrayListOf<IJsonCallback>()

        internal fun clean() {
            synchronized(ConnectionListener::class) {
                callbacks.clear()
            }
        }

        /**
         * A disconnect only logs. Queued callers are not notified and nothing reconnects here, so
         * callers must call ensureBillingClientAvailable again.
         */
        override fun onBillingServiceDisconnected() {
            ILogger.getLogger(TAG).warn("billing service disconnected")
        }

        override fun onBillingSetupFinished(billingResult: BillingResult) {
            ILogger.getLogger(TAG).info(
                "billing connection finished: $billingResult"
            )
            // DEVELOPER_ERROR answers a second startConnection while the first still connects, so
            // callers stay queued for that one's answer. Every other failure drains the queue.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    dispatchToCallbacks(GoogleBillingCode.CLIENT_READY)
                }

                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    dispatchToCallbacks(GoogleBillingCode.PURCHASE_UNAVAILABLE)
                }

                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {}

                else -> {
                    dispatchToCallbacks(GoogleBillingCode.PURCHASE_UNAVAILABLE, billingResult.toString())
                }
            }
        }

        internal fun register(callback: IJsonCallback) {
            synchronized(ConnectionListener::class) {
                callbacks.add(callback)
            }
        }

        /**
         * Empties the queue under the lock and posts each notification to the main thread. Every
         * queued callback is answered exactly once, and the callbacks run after the lock is
         * released.
         */
        private fun dispatchToCallbacks(googleBillingCode: GoogleBillingCode, msg: String? = null) {
            synchronized(ConnectionListener::class) {
                while (callbacks.isNotEmpty()) {
                    val callback = callbacks.removeFirstOrNull()
                    ThreadUtils.getMainHandler().post {
                        notifyCallback(callback, googleBillingCode, msg)
                    }
                }
            }
        }

        private fun notifyCallback(
            callback: IJsonCallback?,
            googleBillingCode: GoogleBillingCode,
            msg: String? = null
        ) {
            callback?.let {
                it.onCallback(googleBillingCode, msg)
            }
        }
    }

    /**
     * Holds the callback of the purchase flow in progress and routes each update to it, or to
     * commonPurchaseCallback when none is registered. The slot is cleared after its first
     * delivery.
     */
    inner class PurchaseUpdateListener : PurchasesUpdatedListener {

        /**
         * Non-null from a successful launch until the first posted delivery runs; checkExists
         * reads it to refuse a second purchase.
         */
        private var callback: ICallback<Purchase>? = null

        internal fun checkExists(): Boolean {
            return callback != null
        }

        internal fun clean() {
            callback = null
        }

        override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
            ILogger.getLogger(TAG).info(
                "billing purchase updated: $billingResult, " +
                        "purchases size: ${if (purchases.isNullOrEmpty()) 0 else purchases.size}"
            )
            // OK delivers the purchases in the update, and ITEM_ALREADY_OWNED reports the owned
            // items. Every other code, USER_CANCELED included, fails the waiting callback with
            // BILLING_FAILED and the result text.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    dispatchPurchases(billingResult, purchases)
                }
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    processPurchaseList(purchases)
                }
                else -> {
                    dispatchCallback(
                        GoogleBillingCode.BILLING_FAILED.code(),
                        billingResult.toString()
                    )
                }
            }
        }

        /**
         * Called only after launchBillingFlow returns OK; it replaces any previous callback.
         */
        internal fun register(callback: ICallback<Purchase>) {
            synchronized(PurchaseUpdateListener::class) {
                this.callback = callback
            }
        }

        private fun dispatchResult(
            googleBillingCode: GoogleBillingCode,
            purchase: Purchase? = null
        ) {
            dispatchCallback(googleBillingCode.code(), googleBillingCode.message(), purchase)
        }

        /**
         * The slot is checked when dispatch is called, but the callback is invoked later on the
         * main thread. fromPurchaseList skips logging because onPurchasesQueried has already
         * logged those purchases.
         */
        private fun dispatchCallback(
            code: Int,
            msg: String,
            purchase: Purchase? = null,
            fromPurchaseList: Boolean = false
        ) {
            synchronized(PurchaseUpdateListener::class) {
                if (purchase != null && !fromPurchaseList) {
                    logPurchase(purchase)
                }
                if (callback != null) {
                    ThreadUtils.getMainHandler().post {
                        invokeCallback(this, code, msg, purchase)
                    }
                } else {
                    ILogger.getLogger(TAG)
                        .warn(
                            "can't dispatch purchase, no callback found, use common callback"
                        )
                    ThreadUtils.getMainHandler().post {
                        invokeCommonCallback(this@BillingManager, code, msg, purchase)
                    }
                }
            }
        }

        /**
         * Delivers to the registered callback, then clears the slot so that a new purchase can
         * start. When one update carries several purchases, all posts are queued before the first
         * runs. Only the first therefore reaches this callback; the later ones find the slot
         * empty.
         */
        private fun invokeCallback(
            listener: PurchaseUpdateListener,
            code: Int,
            msg: String,
            purchase: Purchase?
        ) {
            listener.callback?.onCallback(code, msg, purchase)
            listener.callback = null
        }

        private fun invokeCommonCallback(
            manager: BillingManager,
            code: Int,
            msg: String,
            purchase: Purchase?
        ) {
            manager.commonPurchaseCallback?.onCallback(code, msg, purchase)
        }

        /**
         * An OK update with a null or empty list is treated as a failure, since there is no
         * purchase to report.
         */
        private fun dispatchPurchases(
            billingResult: BillingResult,
            purchases: MutableList<Purchase>?
        ) {
            if (purchases.isNullOrEmpty()) {
                dispatchCallback(GoogleBillingCode.BILLING_FAILED.code(), billingResult.toString())
                return
            }
            purchases.forEach {
                when (it.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        dispatchResult(GoogleBillingCode.SUCCESS, it)
                    }
                    Purchase.PurchaseState.PENDING -> {
                        dispatchResult(GoogleBillingCode.BILLING_PENDING, it)
                    }
                    else -> dispatchResult(
                        GoogleBillingCode.BILLING_FAILED, it
                    )
                }
            }
        }

        /**
         * When the library reports ITEM_ALREADY_OWNED but sends no purchases, the owned items are
         * fetched with queryPurchase. Empty answers are dropped, and every other answer, from
         * either product type, is dispatched with its own code.
         */
        private fun processPurchaseList(
            purchases: MutableList<Purchase>?
        ) {
            if (purchases.isNullOrEmpty()) {
                queryPurchase(object : ICallback<Purchase> {
                    override fun onCallback(
                        apiCode: Int,
                        message: String,
                        result: Purchase?
                    ) {
                        if (apiCode == GoogleBillingCode.QUERY_BILLING_EMPTY.code()) {
                            return
                        }
                        dispatchCallback(apiCode, message, result, true)
                    }
                })
                return
            }
            purchases.forEach {
                dispatchResult(GoogleBillingCode.ALREADY_OWNED, it)
            }
        }

    }
}
