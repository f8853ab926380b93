/*
 * Brings the SDK up in two phases that share state through IRuntimeConfig. At application start it
 * sets up the utility library, a file logger and the AppsFlyer client, and stores the AppsFlyer
 * key. initSdk checks its arguments and saves app id, key, sandbox flag, channel and androidId.
 * Then, on the UI thread, it picks a domain, builds the HTTP client and obtains an aaid before
 * sending package name and signature to the android init endpoint. On success it requests a
 * security token and the system config, and only the config reply decides the callback's result
 * and the final sdkStatus.
 */
package com.dalvatra.voyage.business

import android.app.Activity
import android.app.Application
import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.gaid.GaidClient
import com.dalvatra.lib.gaid.GaidCode
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.log.Log4jConfigure
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.voyage.VoyageApi
import com.dalvatra.voyage.enums.AppsflyerEvent
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.OperationEvent
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.extend.buildRequestParams
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.extend.respondError
import com.dalvatra.voyage.model.SystemConfigRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.DeviceInfoHelper
import com.dalvatra.voyage.utils.IMetadataUtils
import com.dalvatra.voyage.utils.IRuntimeConfig
import com.dalvatra.voyage.utils.ParamsUtils
import com.dalvatra.voyage.utils.PropertiesUtils
import java.io.File

/**
 * initOnApplicationCreate must run before initSdk, because initSdk reads the appsflyer key that
 * initOnApplicationCreate stores and rejects the call when it is missing.
 */
internal object SdkInitializer : BaseBusiness() {

    /**
     * 初始化工具类、日志和appsflyer
     */
    fun initOnApplicationCreate(context: Application) {
        // Gives the utility library this application, which Utils.getApp returns to the later
        // steps in this object.
        Utils.init(context)
        initLogger(context)

        // 初始化appsflyer
        val appsflyerKey = IMetadataUtils.getValue("voyage_appsflyer_key")
        // Stored in the shared runtime config so initSdk can reject the call with
        // LACK_APPSFLYER_CONFIG when the value is null or empty.
        IRuntimeConfig.require().appsflyerKey = appsflyerKey
        AppsFlyerLib.getInstance().setDebugLog(false)
        // Only configures the client with the stored key; tracking begins when startAppsflyer
        // calls start.
        AppsFlyerLib.getInstance().init(IRuntimeConfig.require().appsflyerKey, null, context)
    }

    /**
     * 根据玩家身份启动appsflyer，并发送`install`事件
     */
    fun startAppsflyer(openId: String?) {
        // Defaults to the application context; the top activity, when one exists, replaces it
        // below.
        var context: Context = Utils.getApp()
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            ILogger.getLogger("appsflyer")
                .info("invoke start appsflyer in activity, use activity context")
            context = topActivity
        } else {
            ILogger.getLogger("appsflyer").info("use application context to start appsflyer")
        }

        // 在启动appsflyer前设置玩家身份
        if (!openId.isNullOrEmpty()) {
            // A null or empty openId skips this, so AppsFlyer starts without a customer user id.
            AppsflyerEventBusiness.setCustomerUserId(openId)
        }

        // 启动appsflyer
        AppsFlyerLib.getInstance().start(context, null, AppsflyerStartCallback())
        // The INSTALL event is logged right after start is called, without waiting for
        // AppsflyerStartCallback, which only writes to the log.
        AppsflyerEventBusiness.logEvent(AppsflyerEvent.INSTALL)
    }

    /**
     * Validates, saves the basic configuration and hands off to continueInit on the UI thread.
     * When a check here fails, the callback gets its answer at once through respondError;
     * otherwise it gets it later from the network response handlers.
     */
    fun initSdk(appId: String, appKey: String, sandbox: Boolean, callback: IJsonCallback) {
        // Only the INITIALIZED state counts as a duplicate; onInitFailed sets the status back to
        // UNINITIALIZED, so a failed init can be called again.
        if (IRuntimeConfig.require().sdkStatus == SDKStatus.INITIALIZED) {
            // 重复初始化
            respondError(callback, BusinessCode.INIT_DUPLICATE)
            return
        }
        if (appId.isEmpty() || appKey.isEmpty()) {
            // SDK参数错误
            respondError(callback, BusinessCode.PARAMETER_INVALID)
            return
        }
        // 开始初始化，保存基本配置信息
        IRuntimeConfig.require().sdkStatus = SDKStatus.INITIALIZING
        IRuntimeConfig.require().sandbox = sandbox
        IRuntimeConfig.require().appId = appId
        IRuntimeConfig.require().appKey = appKey
        // The channel comes from the VoyageApi instance, not from the arguments, and
        // requestActivate later sends it.
        IRuntimeConfig.require().channel = VoyageApi.instance.channel
        if (IRuntimeConfig.require().androidId.isBlank()) {
            // androidId已存在时跳过此步骤
            IRuntimeConfig.require().androidId = DeviceUtils.getAndroidID()
        }
        // Checked after the values above are saved, against the key stored by
        // initOnApplicationCreate.
        if (IRuntimeConfig.require().appsflyerKey.isNullOrEmpty()) {
            respondError(callback, BusinessCode.LACK_APPSFLYER_CONFIG)
            return
        }
        // The remaining steps run on the UI thread via ThreadUtils; their outcome reaches the
        // callback from the response handlers below.
        ThreadUtils.runOnUiThread { continueInit(sandbox, callback) }
    }

    /**
     * Sets the domain and HTTP client before fetchAaid, because fetchAaid ends in
     * requestAndroidInit, which sends through HttpHolder.
     */
    private fun continueInit(sandbox: Boolean, callback: IJsonCallback?) {
        // 根据正式服或沙箱配置domain并初始化网络
        configureDomain(sandbox)
        val context = Utils.getApp()
        // 获取aaid后请求init接口
        fetchAaid(context, callback)
    }

    private fun initLogger(context: Context) {
        // Configures the file logger only once: an existing configuration is kept with a warning.
        // Otherwise logs go to voyage-log under files/log4j with logcat off and a size setting of
        // 5 * 1024 * 1024 = 5,242,880 bytes.
        if (!ILogger.isConfigured()) {
            // 日志文件保存在files/log4j
            ILogger.init(
                Log4jConfigure.Builder.newBuilder()
                    .useLogCat(false)
                    .fileFolder(
                        context.filesDir?.absolutePath + File.separator + "log4j" + File.separator
                    )
                    .fileName("voyage-log")
                    .fileSize(5 * 1024 * 1024L)
            )
        } else {
            ILogger.getLogger("VOYAGE")
                .warn("logger library already initialized")
        }
    }

    /**
     * Stores domain.sandbox or domain.normal from boom-config.properties as the domain, e.g.
     * sandbox true selects domain.sandbox. The domain is set before the HTTP client is
     * initialized.
     */
    private fun configureDomain(sandbox: Boolean) {
        val instance: PropertiesUtils =
            PropertiesUtils.requireInstance("boom-config.properties")
        if (sandbox) {
            IRuntimeConfig.require().domain = instance.requireProperty("domain.sandbox")
        } else {
            IRuntimeConfig.require().domain = instance.requireProperty("domain.normal")
        }
        HttpHolder.getInstance().initHttp(20000L)
    }

    /**
     * Runs next immediately when a top activity exists; otherwise registers ActivityReadyCallback,
     * which runs it on the next activity creation.
     */
    fun whenActivityReady(next: () -> Unit) {
        val topActivity = ActivityUtils.getTopActivity()
        if (topActivity != null) {
            ILogger.getLogger("VOYAGE")
                .info("top activity $topActivity not null, ready to next")
            next.invoke()
            return
        }
        ILogger.getLogger("VOYAGE")
            .warn("top activity is null, wait to activity create")
        ActivityUtils.addActivityLifecycleCallbacks(ActivityReadyCallback(next))
    }

    private fun fetchAaid(context: Context, callback: IJsonCallback?) {
        if (ParamsUtils.isOaidValid(IRuntimeConfig.require().aaid)) {
            // aaid已有效，不需要再重新获取
            HttpHolder.getInstance().headerInterceptor.setBaseHeadersAfterAgreePolicy()
            requestAndroidInit(callback)
        } else {
            // 读取gaid作为aaid
            GaidClient.getGaid(context) { code, message, aaid ->
                if (code == GaidCode.SUCCESS.code()) {
                    // A fetched aaid replaces the stored one only if it passes isOaidValid;
                    // otherwise the previous value stays.
                    if (ParamsUtils.isOaidValid(aaid!!)) {
                        IRuntimeConfig.require().aaid = aaid
                    }
                } else {
                    // A failed read is only reported; the code after this branch still saves the
                    // current aaid and continues with requestAndroidInit.
                    OperationEventBusiness.reportEvent(
                        OperationEvent.AAID_FAILED,
                        OperationEventBusiness.uploadArgument(code, message, false)
                    )
                }
                // 保存aaid
                ParamsUtils.saveID(IRuntimeConfig.require().aaid)
                HttpHolder.getInstance().headerInterceptor.setBaseHeadersAfterAgreePolicy()
                requestAndroidInit(callback)
            }
        }
    }

    /**
     * 获取安全token
     */
    private fun requestActivate(callback: IJsonCallback?) {
        // Params come from buildRequestParams plus the channel saved in initSdk; the result goes
        // to ActivateCallback, which does not reach the init callback.
        val map = buildRequestParams()
        map["channel"] = IRuntimeConfig.require().channel
        HttpHolder.getInstance().httpApi()
            .request(WebUrl.SECURITY_ACTIVATE, map, ActivateCallback())
    }

    private fun requestInitConfig(callback: IJsonCallback?) {
        // Sends no parameters; InitConfigCallback turns the reply into success or failure for the
        // callback.
        HttpHolder.getInstance()
            .httpApi()
            .request(WebUrl.INIT_CONFIG, null, InitConfigCallback(callback))
    }

    private fun onInitSuccess(callback: IJsonCallback?) {
        // Marking INITIALIZED makes later initSdk calls fail with INIT_DUPLICATE.
        IRuntimeConfig.require().sdkStatus = SDKStatus.INITIALIZED
        OperationEventBusiness.reportEvent(
            OperationEvent.INIT_SUCCESS,
            OperationEventBusiness.uploadArgument(BusinessCode.SUCCESS.code, null, false)
        )
        // respondError here carries BusinessCode.SUCCESS, code 0, to the callback.
        respondError(callback, BusinessCode.SUCCESS)
    }

    /**
     * 请求AndroidInit接口，上传包名和签名
     */
    private fun requestAndroidInit(callback: IJsonCallback?) {
        val packageName = Utils.getApp()?.packageName
        val signature =
            DeviceInfoHelper.getAppSignature(Utils.getApp())
        val params: MutableMap<String, String> = RequestParams()
        // A null package name is sent as an empty string.
        params["packageName"] = packageName ?: ""
        params["signature"] = signature
        HttpHolder.getInstance()
            .httpApi()
            .request(WebUrl.INIT_ANDROID, params, AndroidInitCallback(callback))
    }

    /**
     * Resets status to UNINITIALIZED so initSdk can run again, reports INIT_FAILED, then passes
     * code, message and response to the callback through dispatch.
     */
    private fun onInitFailed(code: Int, message: String?, result: Response<Any?>, callback: IJsonCallback?) {
        IRuntimeConfig.require().sdkStatus = SDKStatus.UNINITIALIZED
        OperationEventBusiness.reportEvent(
            OperationEvent.INIT_FAILED,
            OperationEventBusiness.uploadArgument(code, message, false)
        )
        dispatch(callback, code, message, result)
    }

    /**
     * client/init/android 的结果：成功后激活设备并读取配置，失败时初始化失败
     */
    private class AndroidInitCallback(private val callback: IJsonCallback?) : IResponse<Any?>() {
        override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
            if (isSuccess(code)) {
                // Both requests are sent without waiting for each other; a failed activate is only
                // logged, and the init result comes from InitConfigCallback.
                requestActivate(callback)
                requestInitConfig(callback)
            } else {
                // A missing response is replaced by one built from the code and message, since
                // onInitFailed takes a non-null Response.
                onInitFailed(code, message, result ?: Response(code, message, null), callback)
            }
        }
    }

    /**
     * client/init/config 的结果保存为 systemConfig；没有配置时为 INIT_FAILED_GET_CONFIG
     */
    private class InitConfigCallback(private val callback: IJsonCallback?) : IResponse<SystemConfigRes>() {
        override fun onResponse(code: Int, message: String, result: Response<SystemConfigRes>?) {
            val config = result?.result
            if (isSuccess(code) && config != null) {
                IRuntimeConfig.require().systemConfig = config
                onInitSuccess(callback)
                return
            }
            // A success code with no config becomes INIT_FAILED_GET_CONFIG, i.e. -501 with its
            // string resource text; a failure code keeps the server's code and message. The trace
            // id is copied when a response exists.
            val failure = if (isSuccess(code)) BusinessCode.INIT_FAILED_GET_CONFIG else null
            val failedCode = failure?.code ?: code
            val failedMessage = failure?.message() ?: message
            onInitFailed(failedCode, failedMessage, Response(failedCode, failedMessage, result?.traceId, null), callback)
        }
    }

    /**
     * 安全token：之后的请求都带上它
     */
    private class ActivateCallback : IResponse<String>() {
        override fun onResponse(code: Int, message: String, result: Response<String>?) {
            val token = result?.result
            if (isSuccess(code) && !token.isNullOrEmpty()) {
                // Puts the token on the shared header interceptor as voyage-security-token; a
                // failure code or empty token only logs a warning.
                HttpHolder.getInstance().headerInterceptor.addHeader("voyage-security-token", token)
            } else {
                ILogger.getLogger("VOYAGE").warn("activate failed, code: $code, message: $message")
            }
        }
    }

    /**
     * The start result is only logged; nothing in init waits for it.
     */
    private class AppsflyerStartCallback : AppsFlyerRequestListener {
        override fun onSuccess() {
            ILogger.getLogger("appsflyer").info("appsflyer started")
        }

        override fun onError(code: Int, message: String) {
            ILogger.getLogger("appsflyer").warn("appsflyer start failed, code: $code, message: $message")
        }
    }

    /**
     * 等到第一个Activity创建后执行 next，只执行一次
     */
    private class ActivityReadyCallback(private val next: () -> Unit) : Utils.ActivityLifecycleCallbacks() {
        override fun onActivityCreated(activity: Activity) {
            // Unregisters before running next, so next runs once even if more activities are
            // created later.
            ActivityUtils.removeActivityLifecycleCallbacks(this)
            ILogger.getLogger("VOYAGE").info("activity $activity created, ready to next")
            next.invoke()
        }
    }
}
