/*
 * Wraps one lazily created BillingManager so that every operation first asks it to make the
 * billing client available, and only when that step reports CLIENT_READY forwards the request to
 * the matching manager method. Any other code and message is passed straight to the caller's
 * callback with no result. Purchases are posted to the UI thread, while queries, purchase lookup
 * and consumption are forwarded on the thread that delivered the readiness result. Single-product
 * queries unwrap the first list element and turn failure or an empty list into
 * QUERY_PRODUCT_FAILED.
 */
package com.dalvatra.lib.purchase.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.blankj.utilcode.util.ThreadUtils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback

class GooglePurchase {
    /**
     * Created on first access and shared by every method of this instance, so the common purchase
     * callback and release() act on the same manager that the purchase and query calls use.
     */
    private val manager by lazy { BillingManager() }

    /**
     * SkuDetails variant of the purchase flow, forwarding to purchaseInternalBySku instead of
     * purchaseInternal.
     */
    fun purchase(
        activity: Activity, skuDetails: SkuDetails,
        accountId: String, profileId: String, callback: ICallback<Purchase>
    ) {
        manager.ensureBillingClientAvailable(activity, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    // Posted with ThreadUtils.runOnUiThread so the manager's purchase call runs on
                    // the main thread, whichever thread delivered the readiness result.
                    ThreadUtils.runOnUiThread {
                        manager.purchaseInternalBySku(
                            activity = activity,
                            skuDetails = skuDetails,
                            accountId = accountId,
                            profileId = profileId,
                            callback = callback
                        )
                    }
                } else {
                    // When the client is not ready, the original apiCode and message reach the
                    // caller unchanged and no result argument is passed.
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * ProductDetails variant with the same readiness check and UI-thread hand-off, forwarding to
     * purchaseInternal.
     */
    fun purchase(
        activity: Activity, productDetails: ProductDetails,
        accountId: String, profileId: String, callback: ICallback<Purchase>
    ) {
        manager.ensureBillingClientAvailable(activity, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    ThreadUtils.runOnUiThread {
                        manager.purchaseInternal(
                            activity = activity,
                            productDetails = productDetails,
                            accountId = accountId,
                            profileId = profileId,
                            callback = callback
                        )
                    }
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * 查询商品，本方法只用于查询单个商品，如需查询多个商品，请使用另一个方法
     *
     * @context 用于查询的 context
     * @productId 谷歌后台配置的商品id，必填
     * @productType 谷歌后台配置的商品类型，必填
     */
    @Deprecated(message = "use queryProductDetail() method instead")
    fun querySkuDetail(
        context: Context, productId: String,
        productType: GoogleProductType, callback: ICallback<SkuDetails>
    ) {
        manager.ensureBillingClientAvailable(context, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    // The single product is wrapped in a one-element list, because the manager's
                    // query only accepts lists of ProductQuery.
                    manager.querySkuDetails(listOf(ProductQuery(productId, productType)),
                        object : ICallback<List<ProductQueryResult>> {
                            override fun onCallback(
                                apiCode: Int, message: String, result: List<ProductQueryResult>?
                            ) {
                                // Both a non-SUCCESS code and a SUCCESS with a null or empty list
                                // fall to the failure branch. For example, SUCCESS with an empty
                                // list still reports QUERY_PRODUCT_FAILED. Only the first
                                // element's skuDetails is returned.
                                if (apiCode == GoogleBillingCode.SUCCESS.code && !result.isNullOrEmpty()) {
                                    callback.onCallback(
                                        apiCode = apiCode,
                                        message = message,
                                        result = result[0].skuDetails!!
                                    )
                                } else {
                                    // The manager's code is replaced by QUERY_PRODUCT_FAILED, but
                                    // its message is kept so the caller can still see the
                                    // underlying reason.
                                    callback.onCallback(
                                        apiCode = GoogleBillingCode.QUERY_PRODUCT_FAILED.code,
                                        message = message
                                    )
                                }
                            }
                        })
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * 查询商品，本方法只用于查询单个商品，如需查询多个商品，请使用另一个方法
     * @param productId 谷歌后台配置的商品id，必填
     * @param productType 谷歌后台配置的商品类型，必填
     */
    fun queryProductDetail(
        context: Context, productId: String,
        productType: GoogleProductType, callback: ICallback<ProductQueryResult>
    ) {
        manager.ensureBillingClientAvailable(context, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    // Uses queryInternal rather than querySkuDetails, and the caller receives the
                    // whole ProductQueryResult instead of only its skuDetails.
                    manager.queryInternal(listOf(ProductQuery(productId, productType)),
                        object : ICallback<List<ProductQueryResult>> {
                            override fun onCallback(
                                apiCode: Int, message: String, result: List<ProductQueryResult>?
                            ) {
                                // Same rule as the deprecated variant: success needs SUCCESS and
                                // at least one element. Any elements after index 0 are ignored.
                                if (apiCode == GoogleBillingCode.SUCCESS.code && !result.isNullOrEmpty()) {
                                    callback.onCallback(
                                        apiCode = apiCode, message = message, result = result[0]
                                    )
                                } else {
                                    callback.onCallback(
                                        apiCode = GoogleBillingCode.QUERY_PRODUCT_FAILED.code,
                                        message = message
                                    )
                                }
                            }
                        })
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * 查询商品，本方法支持查询多个商品
     * @param queries [ProductQuery]集合，表示要查询的商品
     */
    fun queryProductDetail(
        context: Context, queries: List<ProductQuery>, callback: ICallback<List<ProductQueryResult>>
    ) {
        manager.ensureBillingClientAvailable(context, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    // The list and callback go to the manager unchanged, so the caller gets the
                    // manager's own code and full result list, with no mapping to
                    // QUERY_PRODUCT_FAILED and no empty-list check.
                    manager.queryInternal(queries, callback)
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * Purchase lookup runs only after the readiness check; unlike purchase(), it is not moved to
     * the UI thread.
     */
    fun queryPurchase(activity: Activity, callback: ICallback<Purchase>) {
        manager.ensureBillingClientAvailable(activity, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    manager.queryPurchase(callback)
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * Takes an IJsonCallback rather than an ICallback, so readiness failures and the consume
     * result share the same code, message and string-result shape.
     */
    fun consumePurchase(activity: Activity, purchase: Purchase, callback: IJsonCallback) {
        manager.ensureBillingClientAvailable(activity, object : IJsonCallback {
            override fun onCallback(apiCode: Int, message: String, result: String?) {
                if (apiCode == GoogleBillingCode.CLIENT_READY.code) {
                    manager.consumePurchase(purchase, callback)
                } else {
                    callback.onCallback(
                        apiCode = apiCode, message = message
                    )
                }
            }
        })
    }

    /**
     * Forwards to the shared manager. The lazy property keeps that same instance, so calls made
     * afterwards go through ensureBillingClientAvailable on it again.
     */
    fun release() {
        manager.release()
    }

    /**
     * 设置通用购买回调
     */
    fun setCommonPurchaseCallback(callback: ICallback<Purchase>?) {
        // Stored on the shared manager rather than in this class, and null is accepted, so passing
        // null replaces any callback set earlier.
        manager.commonPurchaseCallback = callback
    }

    companion object {
        /**
         * Fixed module name string exposed for callers; nothing in this class reads it.
         */
        const val MODULE = "google-purchase"
    }
}
