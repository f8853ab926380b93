/*
 * Adapts SDK result callbacks to the game's IJsonCallback. GameCallback passes code, message and
 * result straight to dispatch. Its many subclasses only fix the result type that each API call
 * reports. ProductDetailCallback adds a second step: once the server's product config succeeds, it
 * queries the store for that product and dispatches the config merged with the store's localized
 * price.
 */
package com.dalvatra.voyage

import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.IResultCallback
import com.dalvatra.lib.api.model.IResult
import com.dalvatra.lib.purchase.google.ProductQueryResult
import com.dalvatra.voyage.business.PurchaseBusiness
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.extend.toProductType
import com.dalvatra.voyage.model.LoginRes
import com.dalvatra.voyage.model.response.ProductConfigRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.model.user.ProductDetailRes
import com.dalvatra.voyage.model.user.ProductLocalizeConfig
import com.dalvatra.voyage.model.user.PurchaseResult

/**
 * Hands code, message and result on to the game's callback, which gets them as JSON, like
 * [LogoutCheckCallback] does.
 */
abstract class GameCallback<T>(private val callback: IJsonCallback) : ICallback<T> {
    /**
     * Every subclass inherits this, so code, message and result reach dispatch unchanged,
     * including a null result on failure.
     */
    override fun onCallback(apiCode: Int, message: String, result: T?) {
        dispatch(callback, apiCode, message, result)
    }
}

/**
 * All login callbacks carry an IResult of LoginRes and differ only by class.
 */
class AutoLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class ContinueLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class GuestLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class FacebookLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class GoogleLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class GoogleLegacyLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

class LineLoginCallback(callback: IJsonCallback) : GameCallback<IResult<LoginRes>>(callback), IResultCallback<LoginRes>

/**
 * Bind callbacks report no payload, so their result type is Any?.
 */
class GuestFacebookBindCallback(callback: IJsonCallback) : GameCallback<IResult<Any?>>(callback), IResultCallback<Any?>

class GuestGoogleBindCallback(callback: IJsonCallback) : GameCallback<IResult<Any?>>(callback), IResultCallback<Any?>

class GuestGoogleLegacyBindCallback(callback: IJsonCallback) : GameCallback<IResult<Any?>>(callback), IResultCallback<Any?>

class GuestLineBindCallback(callback: IJsonCallback) : GameCallback<IResult<Any?>>(callback), IResultCallback<Any?>

/**
 * Logout reports Unit, so only code and message carry information.
 */
class LogoutCallback(callback: IJsonCallback) : GameCallback<Unit>(callback)

class OrderQueryCallback(callback: IJsonCallback) : GameCallback<IResult<Boolean?>>(callback), IResultCallback<Boolean?>

class ProductCheckCallback(callback: IJsonCallback) : GameCallback<IResult<ProductConfigRes?>>(callback),
    IResultCallback<ProductConfigRes?>

class PurchaseCallback(callback: IJsonCallback) : GameCallback<IResult<Boolean>>(callback), IResultCallback<Boolean>

/**
 * Unlike its neighbours it takes a Response directly and does not implement IResultCallback.
 */
class UnhandledPurchaseCallback(callback: IJsonCallback) : GameCallback<Response<PurchaseResult>>(callback)

class UploadRoleCallback(callback: IJsonCallback) : GameCallback<IResult<Boolean>>(callback), IResultCallback<Boolean>

/**
 * The product config, with the store's localized price added from the store's product query.
 */
class ProductDetailCallback(private val callback: IJsonCallback) : IResultCallback<ProductConfigRes?> {
    override fun onCallback(apiCode: Int, message: String, result: IResult<ProductConfigRes?>?) {
        val config = result?.result
        // A failed call or a missing config skips the store query and forwards the server's own
        // result as it came.
        if (!isSuccess(apiCode) || config == null) {
            dispatch(callback, apiCode, message, result)
            return
        }
        // Saved so the merged response carries the server call's trace id; null when the result is
        // not a Response.
        val traceId = (result as? Response<*>)?.traceId
        // The store is queried with the config's third-party product id and its product type
        // converted by toProductType.
        PurchaseBusiness.getGooglePurchase().queryProductDetail(
            Utils.getApp(),
            config.thirdProductId,
            config.productType.toProductType(),
            object : ICallback<ProductQueryResult> {
                // These apiCode and message belong to the store query and shadow the outer ones,
                // so the merged Response reports the store's code and message.
                override fun onCallback(apiCode: Int, message: String, result: ProductQueryResult?) {
                    if (!isSuccess(apiCode) || result == null) {
                        // On store failure the game gets the store's code and message with no
                        // result; the server config is dropped.
                        dispatch(callback, apiCode, message)
                        return
                    }
                    // The one-time offer price is preferred; without an offer the SKU fields are
                    // used, and all three price fields are null when skuDetails is null too.
                    val offer = result.productDetails?.oneTimePurchaseOfferDetails
                    val localize = if (offer != null) {
                        ProductLocalizeConfig(offer.priceCurrencyCode, offer.formattedPrice, offer.priceAmountMicros)
                    } else {
                        val sku = result.skuDetails
                        ProductLocalizeConfig(sku?.priceCurrencyCode, sku?.price, sku?.priceAmountMicros)
                    }
                    val detail = ProductDetailRes(config, localize)
                    // dispatch receives a new Response built from the store's code and message,
                    // the saved trace id and the combined detail.
                    dispatch(callback, apiCode, message, Response(apiCode, message, traceId, detail))
                }
            })
    }
}
