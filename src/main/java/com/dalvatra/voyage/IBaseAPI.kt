/*
 * Provides the public SDK entry points for initialization, logout, order and product queries, game
 * role upload and a global event callback. Each guarded call first reads IRuntimeConfig.require()
 * for sdkStatus or the accountLogin flag. When that check fails, it answers the caller's callback
 * with a BusinessCode error and stops. Otherwise it hands off to a business object, usually
 * wrapping the caller's callback in an adapter class so results come back through it.
 * registerGlobalCallback and the login gate reject calls until sdkStatus reaches INITIALIZED.
 */
package com.dalvatra.voyage

import android.app.Application
import android.util.Log
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.IResultCallback
import com.dalvatra.lib.log.ILogger
import com.dalvatra.voyage.business.GameRoleBusiness
import com.dalvatra.voyage.business.LoginBusiness
import com.dalvatra.voyage.business.PurchaseBusiness
import com.dalvatra.voyage.business.SdkInitializer
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.enums.UploadRoleType
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.respondError
import com.dalvatra.voyage.model.request.GameRoleInfoParam
import com.dalvatra.voyage.model.response.ProductConfigRes
import com.dalvatra.voyage.utils.IRuntimeConfig
import com.meituan.android.walle.WalleChannelReader

/**
 * 开放的对外核心功能对象
 *
 */
open class IBaseAPI {
    /**
     * Receives SDK-wide events through globalCallback(); it stays null until
     * registerGlobalCallback accepts a callback, and a later successful registration replaces it.
     */
    private var globalCallback: IJsonCallback? = null

    /**
     * Gate shared by the login entry points: it returns true only when the SDK is initialized but
     * not yet logged in. Otherwise it answers the callback with an error and returns false, so the
     * caller just returns.
     */
    internal fun beforeLoginCheck(callback: IJsonCallback): Boolean {
        // Checked first, and statuses compare by enum order, so any status at or above LOGINED
        // reports ALREADY_LOGIN rather than NOT_INITIALIZED.
        if (IRuntimeConfig.require().sdkStatus >= SDKStatus.LOGINED) {
            respondError(callback, BusinessCode.ALREADY_LOGIN)
            return false
        }
        if (IRuntimeConfig.require().sdkStatus < SDKStatus.INITIALIZED) {
            respondError(callback, BusinessCode.NOT_INITIALIZED)
            return false
        }
        return true
    }

    /**
     * 获取AAId
     */
    val aaid: String
        get() = IRuntimeConfig.require().aaid

    /**
     * 获取AndroidId
     */
    val androidID: String
        get() = IRuntimeConfig.require().androidId

    /**
     * 获取渠道信息
     */
    val channel: String
        get() = WalleChannelReader.getChannel(Utils.getApp(), "none")!!

    /**
     * Events raised before a callback is registered are dropped without any error.
     */
    fun globalCallback(code: Int, message: String, result: Any? = null) {
        globalCallback?.let {
            dispatch(it, code, message, result)
        }
    }

    /**
     * 初始化接口，因Sdk没有成功初始化所有后续接口均会返回错误码 BusinessCode.NOT_INITIALIZED
     * @param appId 应用ID
     * @param appKey 应用Key
     * @param sandbox 测试环境开关，true为测试sdk，false为正式sdk
     * @param listener 返回初始化成功或失败
     */
    fun init(
        appId: String,
        appKey: String,
        sandbox: Boolean = false,
        listener: IJsonCallback
    ) {
        //阻止重复点击
        if (!DebouncingUtils.isValid("init", 1000)) {
            // DebouncingUtils rejects a second "init" within 1000 ms of the previously accepted
            // one. For example, a call 400 ms later is dropped here with only a warning and its
            // listener is never called. The warning goes to ILogger when it is configured, else to
            // the platform log.
            if (ILogger.isConfigured()) {
                ILogger.getLogger("VOYAGE").warn("init too much in same time! ignore")
            } else {
                Log.w("VOYAGE", "init too much in same time! ignore")
            }
            return
        }
        SdkInitializer.initSdk(appId, appKey, sandbox, listener)
    }

    /**
     * 账号注销，仅用于主动注销
     * @param callback 返回注销结果，错误码包括未登录无法注销
     */
    fun logout(callback: IJsonCallback) {
        // Logout is refused with NOT_LOGIN unless the accountLogin flag is set.
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        // LogoutCallback relays the business-layer logout result back to the caller's
        // IJsonCallback.
        LoginBusiness.logoutAndReport(LogoutCallback(callback))
    }

    /**
     * 接收Application onCreate回调
     */
    fun onApplicationCreate(application: Application) {
        SdkInitializer.initOnApplicationCreate(application)
    }

    /**
     * 异常订单查询
     * @param cpOrderNo CP订单号
     * @param callback 回调结果
     */
    fun orderQuery(
        cpOrderNo: String,
        callback: IResultCallback<Boolean?>
    ) {
        // The subclass overload taking an IJsonCallback reaches this point after wrapping its
        // callback, so the login check lives only here.
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        PurchaseBusiness.scheduleOrderQuery(cpOrderNo, callback)
    }

    /**
     * 商品查询
     * @param productId 商品ID
     * @param callback 回调结果
     */
    internal fun productCheck(
        productId: String,
        callback: IResultCallback<ProductConfigRes?>
    ) {
        // Kept internal; outside callers reach it through the subclass overloads, which wrap an
        // IJsonCallback.
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        PurchaseBusiness.checkRechargeGoods(productId, callback)
    }

    /**
     * 注册全局回调，需在初始化之后调用
     */
    fun registerGlobalCallback(callback: IJsonCallback) {
        // A rejected callback is told NOT_INITIALIZED, and any previously registered callback
        // stays in place.
        if (IRuntimeConfig.require().sdkStatus < SDKStatus.INITIALIZED) {
            respondError(callback, BusinessCode.NOT_INITIALIZED)
            return
        }
        globalCallback = callback
    }

    /**
     * 初始化AppsFlyer
     * @param customerUid 用户自定义id
     */
    fun startAppsFlyer(customerUid: String?) {
        // Has no status check, so it can be called before init.
        SdkInitializer.startAppsflyer(customerUid)
    }

    /**
     * 上传游戏角色信息，需已登录
     */
    fun uploadGameRoleInfo(
        gameRoleInfo: GameRoleInfoParam,
        uploadRoleType: UploadRoleType,
        callback: IJsonCallback
    ) {
        if (!IRuntimeConfig.require().accountLogin) {
            respondError(callback, BusinessCode.NOT_LOGIN)
            return
        }
        // UploadRoleCallback relays the upload result to the caller's callback.
        GameRoleBusiness.uploadGameRoleInfo(
            gameRoleInfo,
            uploadRoleType,
            UploadRoleCallback(callback)
        )
    }
}
