/*
 * Drives the Google Play purchase flow. The server first checks the product id, Play is asked for
 * the product's details, and a server order is created with the price converted from micros. The
 * billing flow is then launched with the order records attached. Every billing result, whether
 * from a launched purchase, the global purchase callback or a purchase query, goes through
 * handlePurchaseResult, which reports analytics events, ignores an order number already being
 * handled, and sends successful or already-owned purchases to the server for verification before
 * consuming consumable products. One lazily created GooglePurchase is shared by all these paths,
 * and at most one order-polling task is kept in pendingQuery; it reposts itself on the main
 * handler until the order is done, fails or runs out of attempts.
 */
package com.dalvatra.voyage.business

import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.IResultCallback
import com.dalvatra.lib.api.model.IResult
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.lib.purchase.google.GoogleBillingCode
import com.dalvatra.lib.purchase.google.GoogleProductType
import com.dalvatra.lib.purchase.google.GooglePurchase
import com.dalvatra.lib.purchase.google.ProductQueryResult
import com.dalvatra.lib.util.BigDecimalUtil
import com.dalvatra.voyage.VoyageApi
import com.dalvatra.voyage.enums.AppsflyerEvent
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.OperationEvent
import com.dalvatra.voyage.enums.PaymentExtra
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.extend.respondError
import com.dalvatra.voyage.extend.toProductType
import com.dalvatra.voyage.extend.toPurchaseCPRecord
import com.dalvatra.voyage.extend.toPurchaseRecord
import com.dalvatra.voyage.model.PurchaseCPRecord
import com.dalvatra.voyage.model.PurchaseRecord
import com.dalvatra.voyage.model.request.OrderRequest
import com.dalvatra.voyage.model.response.OrderResponse
import com.dalvatra.voyage.model.response.ProductConfigRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.model.user.PurchaseResult
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig

/**
 * 发起谷歌支付
 */
object PurchaseBusiness : BaseBusiness() {

    private const val logTag = "BoomPurchase"
    /**
     * Play Billing reports prices in micros, so dividing by this turns 1990000 into 1.99.
     */
    private const val MICROS_PER_UNIT = 1000000

    /** 轮询进行中的状态 */
    const val STATE_QUERYING = 1
    /** 轮询成功的状态 */
    const val STATE_SUCCESS = 0
    /** 轮询失败的状态 */
    const val STATE_FAILED = 2
    /** 达到最大查询次数的状态 */
    const val STATE_TIMEOUT = 3
    /**
     * Holds the one polling task that may run. Starting a new poll cancels it first. A task ending
     * with a null result always clears it, while on success or timeout it is cleared only when the
     * task's callback returns false.
     */
    private var pendingQuery: OrderQueryTask? = null
    
    const val OMEGA_MARKER = "Ω"
    
    /** 已处理的订单号，用于在发给后端校验时幂等 */
    private val processedOrderNos = mutableSetOf<String>()

    /**
     * Polls the order-query endpoint for one order number and reposts itself on the main handler
     * after interval milliseconds while the server says the order is not done. The callback gets
     * the response and one of the STATE_ constants. Example: maxTimes 3 and interval 2000 make at
     * most three requests, each repeat two seconds after the previous answer.
     */
    class OrderQueryTask(
            val orderNo: String,
            val interval: Long = 0L,
            val maxTimes: Int = 1,
            val callBack: (Response<Boolean>?, Int) -> Boolean
    ) : Runnable {
        // Counts the answered requests, so a non-successful answer gets a retry only while fewer
        // than maxTimes requests were made, and at most maxTimes requests are made.
        private var attemptCount = 0
        // Set by cancelPendingQuery. removeCallbacks only stops a run that has not started yet, so
        // a response arriving after cancellation is dropped here instead.
        var cancelled = false

        override fun run() {
            // The order is looked up by the CP order number, the same value callers pass to
            // scheduleOrderQuery.
            val params = RequestParams()
            params["cpOrderNo"] = orderNo
            HttpHolder.getInstance().httpApi()
                    .request(WebUrl.RECHARGE_ORDER_QUERY, params, object : IResponse<Boolean>() {
                        override fun onResponse(code: Int, message: String, result: Response<Boolean>?) {
                            if (cancelled) {
                                ILogger.getLogger("VOYAGE").warn("order query already canceled")
                                return
                            }
                            // A missing body or missing result ends polling at once as a failure,
                            // without counting an attempt or retrying.
                            if (result?.result == null) {
                                callBack(null, STATE_FAILED)
                                pendingQuery = null
                                return
                            }
                            attemptCount++
                            if (isSuccess(code) && result.result!!) { // 订单状态正确，停止轮询
                                if (!callBack(result, STATE_SUCCESS)) {
                                    pendingQuery = null
                                }
                            } else { // 继续轮询
                                // With the default maxTimes of 1, the first answer that is not a
                                // success already fails this test and goes straight to the timeout
                                // branch.
                                if (attemptCount < maxTimes) {
                                    // Reposts this same object, so the next run keeps the current
                                    // attemptCount and cancelled flag.
                                    ThreadUtils.getMainHandler().postDelayed(this@OrderQueryTask, interval)
                                } else {
                                    // 达到最大查询次数
                                    if (!callBack(result, STATE_TIMEOUT)) {
                                        pendingQuery = null
                                    }
                                }
                            }
                        }
                    })
        }
        
    }

    /** 全局支付回调 */
    private val globalCallback: ICallback<Purchase> = object : ICallback<Purchase> {

        // Handles results the library reports through the common callback. No records are passed,
        // so both are rebuilt from the Purchase, and the outcome goes to VoyageApi's global
        // callback.
        override fun onCallback(code: Int, message: String, data: Purchase?) {
            ILogger.getLogger("VOYAGE").info("receive global purchase callback")
            handlePurchaseResult(code, message, data, null, null) { resCode, resMessage, traceId, result ->
                VoyageApi.instance
                        .globalCallback(
                                resCode,
                                resMessage,
                                Response(resCode, resMessage, traceId, result)
                        )
            }
        }
    }

    /** 支付回调(调业务方的回调) */
    private fun handlePurchaseResult(
        code: Int,
        message: String,
        data: Purchase?,
        cpRecord: PurchaseCPRecord?,
        purchaseRecord: PurchaseRecord?,
        callback: (Int, String, String?, PurchaseResult) -> Unit //TraceId
    ) {
        // Records passed in by launchGooglePurchase take precedence, and the ones derived from the
        // Purchase are used when the caller passes null.
        ILogger.getLogger("VOYAGE").info("purchase result, code: $code, message: $message")
        val realCPRecord = cpRecord ?: data?.toPurchaseCPRecord()
        val realPurchaseRecord = purchaseRecord ?: data?.toPurchaseRecord()
        // If either record cannot be formed, the result is dropped and the caller's callback is
        // never invoked.
        if (realPurchaseRecord == null || realCPRecord == null) {
            ILogger.getLogger("VOYAGE").warn("purchase payload is empty, ignore")
            return
        }
        // 防止重入
        if (processedOrderNos.contains(realPurchaseRecord.orderNo)) {
            ILogger.getLogger("VOYAGE")
                .warn("current purchase: ${realPurchaseRecord.orderNo} already handled, ignore")
            return
        }
        // The order number is removed again when the failure callback or the verification answer
        // arrives. The guard therefore only blocks a result that comes in again while the first is
        // still being handled, not a later repeat.
        processedOrderNos.add(realPurchaseRecord.orderNo)
        // 上报支付结果
        if (isSuccess(code)) {
            // A pending purchase is reported neither as a success nor as a failure.
            reportPurchaseSuccess(realCPRecord, realPurchaseRecord, data!!)
        } else if (code != GoogleBillingCode.BILLING_PENDING.code()) { // 支付失败
            reportPurchaseFailed(code, message)
        }
        // 支付失败
        if (!isSuccess(code) && code != GoogleBillingCode.ALREADY_OWNED.code()) {
            // Pending results and every other failure end here without verification, with success
            // false. ALREADY_OWNED falls through, so an owned purchase is still verified; it has
            // also been reported as a failure event above.
            processedOrderNos.remove(realPurchaseRecord.orderNo)
            callback(code, message, null, PurchaseResult(realCPRecord, false))
            return
        }
        // 支付结果校验
        verifyPurchase(
                data!!,
                realCPRecord,
                realPurchaseRecord
        ) { verifyCode, verifyMessage, traceId, success ->
            processedOrderNos.remove(realPurchaseRecord.orderNo)
            // The traceId of the verify response is handed on so the caller's result can be
            // matched to that server call.
            callback(verifyCode, verifyMessage, traceId, PurchaseResult(realCPRecord, success))
        }
    }

    /** 消耗掉当前支付结果Token */
    private fun consumePurchase(data: Purchase, callback: () -> Unit) {
        // Consuming is asked of the top activity. The continuation runs whatever code the consume
        // returns, so the caller's result does not depend on whether consuming succeeded.
        getGooglePurchase().consumePurchase(
                ActivityUtils.getTopActivity(),
                data,
                ConsumeCallback(callback)
        )
    }

    /** 消耗完成后继续回调 */
    private class ConsumeCallback(private val callback: () -> Unit) : IJsonCallback {

        /**
         * The consume code, message and data are ignored; only completion is passed on.
         */
        override fun onCallback(code: Int, message: String, data: String?) {
            callback()
        }
    }

    /** 校验支付结果正确性 */
    fun verifyPurchase(
        purchase: Purchase,
        purchaseCPRecord: PurchaseCPRecord,
        purchaseRecord: PurchaseRecord,
        callback: (Int, String, String?, Boolean) -> Unit //TraceId
    ) {
        // The server receives the product id, the Play purchase token and the server order number
        // to check the purchase against its order.
        val params = RequestParams()
        params["productId"] = purchaseCPRecord.productId
        params["purchaseToken"] = purchase.purchaseToken
        params["orderNo"] = purchaseRecord.orderNo
        HttpHolder.getInstance().httpApi()
                .request(
                        WebUrl.RECHARGE_GOOGLE_VERIFY,
                        params,
                        VerifyResponseHandler(purchaseCPRecord, purchase, callback)
                )
    }

    /**
     * Treats PURCHASE_ALREADY_VERIFIED like a success code, so a purchase verified earlier is
     * still consumed when consumable and is reported with the server's result flag.
     */
    private class VerifyResponseHandler(
            private val purchaseCPRecord: PurchaseCPRecord,
            private val data: Purchase,
            private val callback: (Int, String, String?, Boolean) -> Unit //TraceId
    ) : IResponse<Boolean>() {

        override fun onResponse(code: Int, message: String, result: Response<Boolean>?) {
            // A missing result counts as false, so the caller can receive a success code together
            // with success false.
            val success = result?.result ?: false
            if (!isSuccess(code) && code != BusinessCode.PURCHASE_ALREADY_VERIFIED.code) {
                callback(code, message, result?.traceId, success)
                return
            }
            // 可重复购买的商品自己消耗掉（这种商品就是用来消耗的货币）
            if (purchaseCPRecord.productType.toProductType() == GoogleProductType.CONSUME) {
                ILogger.getLogger("VOYAGE").info("repeatable product, consume")
                consumePurchase(data) {
                    callback(code, message, result?.traceId, success)
                }
            } else { // 不可重复购买的商品
                ILogger.getLogger("VOYAGE").info("not repeatable product, don't consume")
                callback(code, message, result?.traceId, success)
            }
        }
    }

    /**
     * Creates the shared instance on first use and registers globalCallback on it once, so every
     * later call returns the same object with that callback attached.
     */
    fun getGooglePurchase(): GooglePurchase {
        if (googlePurchase == null) {
            googlePurchase = GooglePurchase()
            googlePurchase!!.setCommonPurchaseCallback(globalCallback)
        }
        return googlePurchase!!
    }

    private var googlePurchase: GooglePurchase? = null

    /**
     * 发起购买商品流程
     * @param cpOrderNo CP订单号，用于与三方平台订单对应
     * @param productId 商品 Id
     */
    fun purchaseProduct(
            cpOrderNo: String,
            productId: String,
            extra: Map<String, Any>?,
            callback: IResultCallback<Boolean>
    ) {
        // Starts the chain checkRechargeGoods, queryProductDetail, createOrder and then
        // launchGooglePurchase. A failure at any step is dispatched to callback with false, and
        // the later steps are skipped.
        checkRechargeGoods(productId, ProductConfigCallback(callback, cpOrderNo, extra))
    }

    fun checkRechargeGoods(productId: String, callback: IResultCallback<ProductConfigRes>) {
        // Asks the server for the product's configuration, which supplies the Play product id and
        // product type used in the next step.
        val params = RequestParams()
        params["productId"] = productId
        HttpHolder.getInstance()
                .httpApi()
                .request(WebUrl.RECHARGE_GOODS_CHECK, params, RechargeGoodsCallback(callback))
    }

    private class RechargeGoodsCallback(private val callback: IResultCallback<ProductConfigRes>) :
            IResponse<ProductConfigRes>() {

        override fun onResponse(
                code: Int,
                message: String,
                result: Response<ProductConfigRes>?
        ) {
            // Passes the server response through unchanged, failure codes included.
            callback.onCallback(code, message, result)
        }
    }

    private class ProductConfigCallback(
            private val callback: IResultCallback<Boolean>,
            private val cpOrderNo: String,
            private val extra: Map<String, Any>?
    ) : IResultCallback<ProductConfigRes> {

        override fun onCallback(
                code: Int,
                message: String,
                data: IResult<ProductConfigRes>?
        ) {
            if (isSuccess(code)) {
                // A success code is taken to carry the product config. Its thirdProductId and type
                // are what Play is queried with.
                val res = data!!.result!!
                getGooglePurchase()
                        .queryProductDetail(
                                Utils.getApp(),
                                res.thirdProductId,
                                res.productType.toProductType(),
                                ProductQueryCallback(cpOrderNo, res, extra, callback)
                        )
            } else {
                // The failure answer keeps the traceId of the server response, when there is one,
                // so it can still be traced.
                dispatch(
                        callback,
                        code,
                        message,
                        Response<Boolean>(
                                code,
                                message,
                                false
                        ).apply { traceId = (data as Response<ProductConfigRes>?)?.traceId }
                )
            }
        }

        /**
         * Carries the order number, product config and extra from the check step into order
         * creation once Play returns the product details.
         */
        private class ProductQueryCallback(
                private val cpOrderNo: String,
                private val res: ProductConfigRes,
                private val extra: Map<String, Any>?,
                private val callback: IResultCallback<Boolean>
        ) : ICallback<ProductQueryResult> {

            override fun onCallback(
                    code: Int,
                    message: String,
                    data: ProductQueryResult?
            ) {
                if (isSuccess(code)) {
                    createOrder(
                            cpOrderNo,
                            res,
                            data!!,
                            extra,
                            callback
                    )
                } else {
                    dispatch(callback, code, message, false)
                }
            }
        }
    }

    /** 整个支付流程第一步, 创建订单 */
    fun createOrder(
        cpOrderNo: String,
        productConfig: ProductConfigRes,
        productQueryResult: ProductQueryResult,
        extra: Map<String, Any>?,
        callback: IResultCallback<Boolean>
    ) {
        // The request starts with the caller's order number and the server's product id. Price and
        // currency are filled in from the Play details below.
        val orderRequest = OrderRequest(cpOrderNo, productConfig.productId, extra)
        val price: Double
        val currencyCode: String?
        if (productQueryResult.productDetails != null) {
            price = (productQueryResult.productDetails?.oneTimePurchaseOfferDetails
                ?.priceAmountMicros ?: 0L).toDouble()
            currencyCode =
                productQueryResult.productDetails?.oneTimePurchaseOfferDetails?.priceCurrencyCode
        } else {
            price = productQueryResult.skuDetails!!.priceAmountMicros.toDouble()
            currencyCode = productQueryResult.skuDetails!!.priceCurrencyCode
        }
        // 价格以微单位返回，换算成货币单位并保留两位小数
        orderRequest.price = BigDecimalUtil.div(price, MICROS_PER_UNIT.toDouble(), 2)
        // With 4990000 micros, the price set above is 4.99. The currency code is sent exactly as
        // Play reported it.
        orderRequest.currency = currencyCode

        // The callback keeps the Play details and this request, so the purchase is launched with
        // the same price and currency the order was created with.
        HttpHolder.getInstance()
                .httpApi().requestWithBody(
                        WebUrl.RECHARGE_ORDER_CREATE,
                        orderRequest.toParamBody(),
                        OrderCreateCallback(productQueryResult, productConfig, orderRequest, callback)
                )
    }

    /**
     * Reports an order-created or order-failed event. It then either launches the Play purchase
     * with the server's order response or ends the flow with false.
     */
    private class OrderCreateCallback(
            private val productQueryResult: ProductQueryResult,
            private val productConfig: ProductConfigRes,
            private val orderRequest: OrderRequest,
            private val callback: IResultCallback<Boolean>
    ) : IResponse<OrderResponse>() {

        override fun onResponse(
                code: Int,
                message: String,
                result: Response<OrderResponse>?
        ) {
            if (isSuccess(code)) {
                reportCreateOrderSuccess()
                val response = result!!.result!!
                launchGooglePurchase(
                        productQueryResult,
                        productConfig,
                        orderRequest,
                        response,
                        callback
                )
            } else {
                reportCreateOrderFailed(code, message)
                dispatch(callback, code, message, false)
            }
        }

        private fun reportCreateOrderSuccess() {
            OperationEventBusiness.reportEvent(
                    OperationEvent.CREATE_ORDER_SUCCESS,
                    OperationEventBusiness.uploadArgument(
                            BusinessCode.SUCCESS.code,
                            null,
                            extra = PaymentExtra.GOOGLE.extra()
                    )
            )
        }

        private fun reportCreateOrderFailed(code: Int, message: String) {
            OperationEventBusiness.reportEvent(
                    OperationEvent.CREATE_ORDER_FAILED,
                    OperationEventBusiness.uploadArgument(code, message, extra = PaymentExtra.GOOGLE.extra())
            )
        }
    }

    /** 上报购买成功 */
    private fun reportPurchaseSuccess(
        cpRecord: PurchaseCPRecord,
        purchaseRecord: PurchaseRecord,
        origin: Purchase
    ) {
        // Sends an operation event and an AppsFlyer purchase event. Revenue and currency come from
        // the order record, while the quantity comes from the Play purchase.
        OperationEventBusiness.reportEvent(
                OperationEvent.PURCHASE_SUCCESS,
                OperationEventBusiness.uploadArgument(
                        BusinessCode.SUCCESS.code,
                        null,
                        extra = PaymentExtra.GOOGLE.extra()
                )
        )
        // A missing currency is sent as an empty string, and the open id is read from the runtime
        // config at report time.
        AppsflyerEventBusiness.logEvent(
                AppsflyerEvent.PURCHASE.eventName,
                linkedMapOf(
                        AppsflyerEventBusiness.PARAMS_OPENID to IRuntimeConfig.require().openId,
                        AppsflyerEventBusiness.PARAMS_PRODUCT_ID to cpRecord.productId,
                        AppsflyerEventBusiness.PARAMS_PRODUCT_NUM to origin.quantity,
                        "af_currency" to (purchaseRecord.currency ?: ""),
                        "af_revenue" to purchaseRecord.price
                )
        )
    }

    /** 上报购买失败 */
    private fun reportPurchaseFailed(code: Int, message: String) {
        OperationEventBusiness.reportEvent(
                OperationEvent.PURCHASE_FAILED,
                OperationEventBusiness.uploadArgument(code, message, extra = PaymentExtra.GOOGLE.extra())
        )
    }

    /** 支付订单 */
    fun launchGooglePurchase(
        productQueryResult: ProductQueryResult,
        productConfig: ProductConfigRes,
        orderRequest: OrderRequest,
        orderResponse: OrderResponse,
        callback: IResultCallback<Boolean>
    ) {
        // These are vars because an ALREADY_OWNED result replaces them with the records read from
        // the owned purchase. Verification then uses that earlier order rather than the one just
        // created.
        var googlePurchaseCPRecord =
            PurchaseCPRecord(
                orderResponse.productId,
                productConfig.productType,
                orderResponse.cpOrderNo
            )
        // Price and currency are the values sent when the order was created, so the reported
        // revenue matches the order.
        var googlePurchaseRecord =
            PurchaseRecord(orderResponse.orderNo, orderRequest.currency, orderRequest.price)

        val purchaseCallback = object : ICallback<Purchase> {
            override fun onCallback(code: Int, message: String, data: Purchase?) {
                // Each record is replaced only when it can be read from the returned purchase;
                // otherwise the new order's record is kept.
                if (code == GoogleBillingCode.ALREADY_OWNED.code()) {
                    val originCPRecord = data?.toPurchaseCPRecord()
                    if (originCPRecord != null) {
                        ILogger.getLogger("VOYAGE")
                            .warn("already owned purchase,use origin purchase cp record info")
                        googlePurchaseCPRecord = originCPRecord
                    }
                    val originPurchaseRecord = data?.toPurchaseRecord()
                    if (originPurchaseRecord != null) {
                        ILogger.getLogger("VOYAGE")
                            .warn("already owned purchase,use origin purchase cp record info")
                        googlePurchaseRecord = originPurchaseRecord
                    }
                }
                // The Boolean from verification is taken out of PurchaseResult, so this caller
                // receives a plain Boolean result.
                handlePurchaseResult(
                    code,
                    message,
                    data,
                    googlePurchaseCPRecord,
                    googlePurchaseRecord
                ) { resCode, resMessage, traceId, result ->
                    dispatch(callback, resCode, resMessage, Response(resCode, resMessage, traceId, result.result))
                }
            }
        }
        // Both records are passed to the library as strings. The same choice as in createOrder,
        // product details first and sku details otherwise, decides which overload is called.
        if (productQueryResult.productDetails != null) {
            getGooglePurchase().purchase(
                ActivityUtils.getTopActivity(),
                productQueryResult.productDetails!!,
                googlePurchaseCPRecord.toString(),
                googlePurchaseRecord.toString(),
                purchaseCallback
            )
        } else {
            getGooglePurchase().purchase(
                ActivityUtils.getTopActivity(),
                productQueryResult.skuDetails!!,
                googlePurchaseCPRecord.toString(),
                googlePurchaseRecord.toString(),
                purchaseCallback
            )
        }
    }

    /**
     * 定时轮询服务器，确认订单号对应的订单是否完成。
     * @param cpOrderNo
     * 订单号
     */
    fun scheduleOrderQuery(
        cpOrderNo: String,
        callback: IResultCallback<Boolean>
    ) {
        // Makes one request with no delay, so the result is a single server answer. The querying
        // state is ignored and all three end states report back.
        startOrderQueryWithOptions(cpOrderNo, 0, 1) { response, state ->
            if (state == 0 || state == 2 || state == 3) { // 查询结束（成功、失败或超时）时回调结果
                if (response != null) {
                    dispatch(callback, response.code, response.message, response)
                } else {
                    // A null response comes only with the failed state, and it becomes a
                    // RETURN_DATA_ERROR answer.
                    callback.respondError(BusinessCode.RETURN_DATA_ERROR)
                }
            }
            // Returning true leaves pendingQuery set after success or timeout until the next start
            // or cancel.
            true
        }
    }

    fun startOrderQueryWithOptions(
        orderNo: String,
        interval: Long = 0L,
        times: Int = 1,
        callBack: (Response<Boolean>?, Int) -> Boolean
    ) {
        // Only one poll runs at a time: any earlier task is marked cancelled and removed from the
        // handler before the new one is posted.
        cancelPendingQuery()
        pendingQuery = OrderQueryTask(orderNo, interval, times, callBack)
        ThreadUtils.getMainHandler().post(pendingQuery!!)
        // The querying state is reported right after posting, by this method, not by the task
        // itself.
        callBack(null, STATE_QUERYING)
    }

    /** 取消掉正在执行的轮询 */
    fun cancelPendingQuery() {
        // When no task is pending this does nothing.
        pendingQuery?.let {
            it.cancelled = true
            ThreadUtils.getMainHandler().removeCallbacks(it)
            pendingQuery = null
        }
    }

    /** 查询用户购买记录 */
    fun queryPurchase(callback: ICallback<Response<PurchaseResult>>) {
        // Each purchase the library reports goes through handlePurchaseResult, so owned purchases
        // found here are verified and, if consumable, consumed just like fresh ones.
        getGooglePurchase().queryPurchase(ActivityUtils.getTopActivity(), ResponseCallbackAdapter(callback))
    }

    private class ResponseCallbackAdapter(private val callback: ICallback<Response<PurchaseResult>>) :
            ICallback<Purchase> {

        override fun onCallback(code: Int, message: String, data: Purchase?) {
            handlePurchaseResult(code, message, data, null, null) { resCode, resMessage, traceId, result ->
                dispatch(callback, resCode, resMessage, Response(resCode, resMessage, traceId, result))
            }
        }
    }
}
