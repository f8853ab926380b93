/*
 * Singleton public API that adds login, third-party account binding, account closure, purchase and
 * product-detail entry points on top of IBaseAPI. Login methods pass beforeLoginCheck, require the
 * provider's entry in systemConfig, and call LoginBusiness with true. Guest binding methods
 * instead require loginType to be the guest type and pass false with a bind-specific callback.
 * Account closure sends HTTP requests directly through HttpHolder with RequestParams maps. Adapter
 * classes wrap each IJsonCallback so that business results return to the caller.
 */
package com.dalvatra.voyage

import android.content.Context
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.voyage.business.LoginBusiness
import com.dalvatra.voyage.business.PurchaseBusiness
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.respond
import com.dalvatra.voyage.extend.respondError
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig

/**
 * 对外API入口
 *
 */
class VoyageApi private constructor() : IBaseAPI() {

    /**
     * 自动登录
     * @param callback 登录结果回调
     */
    fun autoLogin(callback: IJsonCallback) {
        // Uses the same initialized-but-not-logged-in gate as the other login entry points.
        if (!beforeLoginCheck(callback)) {
            return
        }
        LoginBusiness.autoLogin(AutoLoginCallback(callback))
    }

    /**
     * 处理未完成购买订单
     * @param callback 回调结果
     */
    fun checkUnhandledPurchase(callback: IJsonCallback) {
        // No login or status check is made before pending purchases are queried.
        PurchaseBusiness.queryPurchase(UnhandledPurchaseCallback(callback))
    }

    /**
     * 校验账号注销
     * @param waitingDays 等待注销的时间（天）
     * @param callback 回调结果
     */
    fun closeAccountCheck(waitingDays: Int, callback: IJsonCallback) {
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        // waitingDays is sent as a string, e.g. 7 becomes "7".
        val map: MutableMap<String?, String?> = RequestParams()
        map["waitingDays"] = waitingDays.toString()
        HttpHolder.getInstance().httpApi().request(
            WebUrl.LOGOUT_CHECK,
            map,
            LogoutCheckCallback(callback)
        )
    }

    /**
     * 确认账号注销
     * @param confirm 是否注销账号，true为注销
     * @param callback 程序回调
     */
    fun closeAccountComplete(confirm: Boolean, callback: IJsonCallback) {
        val map: MutableMap<String?, String?> = RequestParams()
        // The sent field is the inverse of confirm: confirm=true sends cancel="false", and
        // confirm=false sends cancel="true".
        map["cancel"] = (!confirm).toString()
        HttpHolder.getInstance().httpApi().request(
            WebUrl.LOGOUT_COMPLETE,
            map,
            LogoutCompleteCallback(confirm, callback)
        )
    }

    /**
     * 继续登录
     * @param traceId traceId
     * @param callback 回调结果
     */
    fun continueLogin(traceId: String, callback: IJsonCallback) {
        // No beforeLoginCheck here; the traceId is passed through as given.
        LoginBusiness.continueLogin(traceId, ContinueLoginCallback(callback))
    }

    /**
     * Facebook账号登陆
     * @param context 上下文
     * @param callback CP发回的错误回调
     */
    fun facebookLogin(context: Context, callback: IJsonCallback) {
        if (!beforeLoginCheck(callback)) {
            return
        }
        // A missing provider config is reported with respond rather than respondError, and the !!
        // reads below rely on this check having passed.
        if (IRuntimeConfig.require().systemConfig.facebookConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        // true marks a sign-in, as opposed to the false passed by the guest binding methods.
        LoginBusiness.signInFacebook(
            context,
            true,
            IRuntimeConfig.require().systemConfig.facebookConfig!!.clientId,
            IRuntimeConfig.require().systemConfig.facebookConfig!!.clientToken,
            FacebookLoginCallback(callback)
        )
    }

    /**
     * Google 账号登陆
     * @param context 上下文
     * @param callback CP发回的错误回调
     */
    fun googleLogin(context: Context, callback: IJsonCallback) {
        if (!beforeLoginCheck(callback)) {
            return
        }
        if (IRuntimeConfig.require().systemConfig.googleConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        // One-key Google flow; googleLoginLegacy uses the client-based flow with the same
        // clientId.
        LoginBusiness.signInGoogleOneKey(
            context,
            true,
            IRuntimeConfig.require().systemConfig.googleConfig!!.clientId,
            GoogleLoginCallback(callback)
        )
    }

    /**
     * Google 账号登陆（旧版）
     * @param context 上下文
     * @param callback CP发回的错误回调
     */
    fun googleLoginLegacy(context: Context, callback: IJsonCallback) {
        if (!beforeLoginCheck(callback)) {
            return
        }
        if (IRuntimeConfig.require().systemConfig.googleConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        LoginBusiness.signInGoogleClient(
            context,
            true,
            IRuntimeConfig.require().systemConfig.googleConfig!!.clientId,
            GoogleLegacyLoginCallback(callback)
        )
    }

    /**
     * 游客Facebook账号绑定
     * @param context 上下文
     * @param callback CP发回的错误回调，非游客登录时返回 BusinessCode.BOUND_FAILED
     */
    fun guestBoundFacebook(context: Context, callback: IJsonCallback) {
        // Only a session whose loginType equals the guest type may bind; any other type gets
        // BOUND_FAILED before the config is checked.
        if (IRuntimeConfig.require().loginType != LoginType.GUEST.type) {
            respond(callback, BusinessCode.BOUND_FAILED)
            return
        }
        if (IRuntimeConfig.require().systemConfig.facebookConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        LoginBusiness.signInFacebook(
            context,
            false,
            IRuntimeConfig.require().systemConfig.facebookConfig!!.clientId,
            IRuntimeConfig.require().systemConfig.facebookConfig!!.clientToken,
            GuestFacebookBindCallback(callback)
        )
    }

    /**
     * 游客Google账号绑定
     * @param context 上下文
     * @param callback CP发回的错误回调，非游客登录时返回 BusinessCode.BOUND_FAILED
     */
    fun guestBoundGoogle(context: Context, callback: IJsonCallback) {
        if (IRuntimeConfig.require().loginType != LoginType.GUEST.type) {
            respond(callback, BusinessCode.BOUND_FAILED)
            return
        }
        if (IRuntimeConfig.require().systemConfig.googleConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        // The false flag and the bind callback are what set this apart from googleLogin, which
        // calls the same method.
        LoginBusiness.signInGoogleOneKey(
            context,
            false, IRuntimeConfig.require().systemConfig.googleConfig!!.clientId,
            GuestGoogleBindCallback(callback)
        )
    }

    /**
     * 游客Google账号绑定（旧版）
     * @param context 上下文
     * @param callback CP发回的错误回调，非游客登录时返回 BusinessCode.BOUND_FAILED
     */
    fun guestBoundGoogleLegacy(context: Context, callback: IJsonCallback) {
        if (IRuntimeConfig.require().loginType != LoginType.GUEST.type) {
            respond(callback, BusinessCode.BOUND_FAILED)
            return
        }
        if (IRuntimeConfig.require().systemConfig.googleConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        LoginBusiness.signInGoogleClient(
            context, false,
            IRuntimeConfig.require().systemConfig.googleConfig!!.clientId,
            GuestGoogleLegacyBindCallback(callback)
        )
    }

    /**
     * 游客Line账号绑定
     * @param context 上下文
     * @param callback CP发回的错误回调，非游客登录时返回 BusinessCode.BOUND_FAILED
     */
    fun guestBoundLine(context: Context, callback: IJsonCallback) {
        if (IRuntimeConfig.require().loginType != LoginType.GUEST.type) {
            respond(callback, BusinessCode.BOUND_FAILED)
            return
        }
        if (IRuntimeConfig.require().systemConfig.lineConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        LoginBusiness.signInLine(
            context,
            false,
            IRuntimeConfig.require().systemConfig.lineConfig!!.channelId,
            GuestLineBindCallback(callback)
        )
    }

    /**
     * 未登录时回调未登录错误
     * @param callback CP发回的错误回调
     */
    private fun exitGame(callback: IJsonCallback) {
        // Responds only when not logged in; when logged in, the callback is never called.
        if (!IRuntimeConfig.require().accountLogin) {
            respond(callback, BusinessCode.NOT_LOGIN)
        }
    }

    /**
     * 游客登录入口
     * @param persistGuestId 是否持久保持本地的游客ID
     * @param callback 登录结果回调
     */
    fun guestLogin(persistGuestId: Boolean, callback: IJsonCallback) {
        if (!beforeLoginCheck(callback)) {
            return
        }
        // GuestLoginCallback reports the login result once the unique ID has been ensured
        // according to persistGuestId.
        LoginBusiness.ensureUniqueId(persistGuestId, GuestLoginCallback(callback))
    }

    /**
     * 游客登录入口，默认持久保持本地的游客ID
     * @param callback 登录结果回调
     */
    fun guestLogin(callback: IJsonCallback) {
        // Defaults persistGuestId to true.
        guestLogin(true, callback)
    }

    /**
     * Line账号登陆
     * @param context 上下文
     * @param callback CP发回的错误回调
     */
    fun lineLogin(context: Context, callback: IJsonCallback) {
        if (!beforeLoginCheck(callback)) {
            return
        }
        if (IRuntimeConfig.require().systemConfig.lineConfig == null) {
            respond(callback, BusinessCode.THIRD_AUTHOR_CONFIG_EMPTY)
            return
        }
        LoginBusiness.signInLine(
            context,
            true,
            IRuntimeConfig.require().systemConfig.lineConfig!!.channelId,
            LineLoginCallback(callback)
        )
    }

    /**
     * 以IJsonCallback回调的订单查询
     * @see IBaseAPI.orderQuery
     */
    fun orderQuery(cpOrderNo: String, callback: IJsonCallback) {
        // Adapts the Boolean? result callback of the base method to IJsonCallback; the login check
        // is made in the base method.
        super.orderQuery(cpOrderNo, OrderQueryCallback(callback))
    }

    /**
     * 以IJsonCallback回调的商品查询
     * @see IBaseAPI.productCheck
     */
    fun productCheck(
        productId: String,
        callback: IJsonCallback
    ) {
        // productCheck and productDetail call the same base method and differ only in the adapter
        // that shapes the result.
        super.productCheck(productId, ProductCheckCallback(callback))
    }

    /**
     * 商品详细信息
     * @param productId 商品ID
     * @param callback 回调结果
     */
    fun productDetail(
        productId: String,
        callback: IJsonCallback
    ) {
        super.productCheck(productId, ProductDetailCallback(callback))
    }

    /**
     * 游戏内购买操作入口
     * @param cpOrderNo cp的订单id，不能包括key word >Ω<
     * @param productId 商品Id，不能包括key word >Ω<
     * @param extra 额外扩展字段
     * @param callback CP发回的错误回调
     */
    fun purchase(
        cpOrderNo: String,
        productId: String,
        extra: Map<String, Any>?,
        callback: IJsonCallback
    ) {
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        // Rejects an Ω in either ID. For example, cpOrderNo "A1Ω" returns PARAMETER_INVALID with
        // ": key word >Ω<" appended to its message, and no purchase starts.
        if (cpOrderNo.contains("Ω") || productId.contains("Ω")) {
            dispatch(
                callback,
                BusinessCode.PARAMETER_INVALID.code,
                BusinessCode.PARAMETER_INVALID.message() + ": key word >Ω<",
                null
            )
            return
        }

        PurchaseBusiness.purchaseProduct(cpOrderNo, productId, extra, PurchaseCallback(callback))
    }

    companion object {
        /**
         * lazy in its default synchronized mode creates one instance on first access, even across
         * threads, and the private constructor leaves this as the only way to obtain one.
         */
        val instance: VoyageApi by lazy { VoyageApi() }
    }
}
