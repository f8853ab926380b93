/*
 * Handles sign-in and account binding for the SDK. The Facebook, LINE and Google clients first get
 * a provider token on the device. Depending on isLogin, that token is then posted either to a
 * provider login endpoint or to a guest-bind endpoint that also sends the current uniqueId. Guest
 * login works differently: it first settles a uniqueId (from the external store or the runtime
 * uuid), asks the server whether that id is still usable, replaces it if not, and then logs in.
 * Session state is shared through IRuntimeConfig and the HTTP header interceptor: saveLoginResult
 * installs the token and marks the SDK LOGINED, while clearSession removes the token and drops
 * back to INITIALIZED.
 */
package com.dalvatra.voyage.business

import android.content.Context
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.identity.SignInCredential
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IResultCallback
import com.dalvatra.lib.authentication.facebook.MetaAuthenticationClient
import com.dalvatra.lib.authentication.facebook.MetaCode
import com.dalvatra.lib.authentication.google.GoogleClient
import com.dalvatra.lib.authentication.google.GoogleCode
import com.dalvatra.lib.authentication.google.GoogleOneKeyClient
import com.dalvatra.lib.authentication.line.LineAuthenticationClient
import com.dalvatra.lib.authentication.line.LineCode
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.voyage.enums.AppsflyerEvent
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.LoginEventExtra
import com.dalvatra.voyage.enums.LoginEventExtra2
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.enums.OperationEvent
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.extend.buildRequestParams
import com.dalvatra.voyage.extend.dispatch
import com.dalvatra.voyage.extend.fromCode
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.extend.respond
import com.dalvatra.voyage.extend.respondError
import com.dalvatra.voyage.model.LoginRes
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.LoginCallback
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig
import com.dalvatra.voyage.utils.ParamsUtils
import com.dalvatra.voyage.utils.UniqueIdStore
import com.linecorp.linesdk.auth.LineLoginResult

/**
 * Stateless singleton: every piece of session data it reads or writes lives in IRuntimeConfig or
 * HttpHolder, so calls from different flows see the same values.
 */
object LoginBusiness : BaseBusiness() {

    /**
     * The Meta client result codes SUCCESS and ALREADY_LOGIN are both treated as authorized, and
     * the access token is used either way. Any other code is reported as an authorization failure
     * and passed to the caller unchanged, with no result and no server request.
     */
    fun <T> signInFacebook(context: Context, isLogin: Boolean, applicationID: String, clientToken: String, callback: ICallback<T>) {
        MetaAuthenticationClient.login(context, applicationID, clientToken, object : ICallback<LoginResult> {
            override fun onCallback(code: Int, message: String, result: LoginResult?) {
                if (code == MetaCode.SUCCESS.code() || code == MetaCode.ALREADY_LOGIN.code()) {
                    reportAuthorSuccess(isLogin, LoginType.FACEBOOK)
                    // isLogin picks the endpoint. true signs in with the provider token; false
                    // attaches the provider account to the guest identified by the current
                    // uniqueId.
                    if (isLogin) {
                        loginFacebook(result!!.accessToken.token, callback)
                    } else {
                        bindFacebook(result!!.accessToken.token, callback)
                    }
                } else {
                    reportAuthorFailed(isLogin, LoginType.FACEBOOK, code, message)
                    dispatch(callback, code, message)
                }
            }
        })
    }

    /**
     * Sends the Facebook token with cancelClosing=false. onResult only forwards code, message and
     * response to the caller; this method stores nothing itself.
     */
    private fun <T> loginFacebook(token: String, callback: ICallback<T>) {
        HttpHolder.instance
            .httpApi()
            .request(
                WebUrl.FACEBOOK_LOGIN,
                buildRequestParams().apply {
                    put("token", token)
                    put("cancelClosing", false)
                },
                object : LoginCallback(LoginType.FACEBOOK) {
                    override fun onResult(code: Int, message: String, response: Response<LoginRes>?, autoLogin: Boolean) {
                        dispatch(callback, code, message, response)
                    }
                },
            )
    }

    /**
     * Binds the Facebook account to the guest whose uniqueId is sent along with the token.
     */
    private fun <T> bindFacebook(token: String, callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.SECURITY_GUEST_BOUND_FACEBOOK,
            buildRequestParams().apply {
                put("token", token)
                put("uniqueId", IRuntimeConfig.require().uniqueId)
            },
            object : IResponse<Any?>() {
                override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
                    // Reporting runs before dispatch. On success, reportBoundSuccess has already
                    // changed loginType and uniqueId in IRuntimeConfig by the time the caller's
                    // callback runs.
                    if (isSuccess(code)) {
                        reportBoundSuccess(LoginType.FACEBOOK)
                    } else {
                        reportBoundFailed(code, message, LoginType.FACEBOOK)
                    }
                    dispatch(callback, code, message, result)
                }
            },
        )
    }

    /**
     * Same flow as Facebook, except that only LineCode.SUCCESS counts as authorized. The token is
     * the access token string from the result's line credential.
     */
    fun <T> signInLine(context: Context, isLogin: Boolean, channelId: String, callback: ICallback<T>) {
        LineAuthenticationClient.signIn(context, channelId, object : ICallback<LineLoginResult> {
            override fun onCallback(code: Int, message: String, result: LineLoginResult?) {
                if (code == LineCode.SUCCESS.code()) {
                    reportAuthorSuccess(isLogin, LoginType.LINE)
                    if (isLogin) {
                        loginLine(result!!.lineCredential!!.accessToken.tokenString, callback)
                    } else {
                        bindLine(result!!.lineCredential!!.accessToken.tokenString, callback)
                    }
                } else {
                    reportAuthorFailed(isLogin, LoginType.LINE, code, message)
                    dispatch(callback, code, message)
                }
            }
        })
    }

    /**
     * LINE counterpart of loginFacebook: the same cancelClosing=false body, and the response is
     * forwarded without further handling.
     */
    private fun <T> loginLine(token: String, callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.LINE_LOGIN,
            buildRequestParams().apply {
                put("token", token)
                put("cancelClosing", false)
            },
            object : LoginCallback(LoginType.LINE) {
                override fun onResult(code: Int, message: String, response: Response<LoginRes>?, autoLogin: Boolean) {
                    dispatch(callback, code, message, response)
                }
            },
        )
    }

    /**
     * LINE counterpart of bindFacebook: reports bind success or failure, then forwards the server
     * result.
     */
    private fun <T> bindLine(token: String, callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.SECURITY_GUEST_BOUND_LINE,
            buildRequestParams().apply {
                put("token", token)
                put("uniqueId", IRuntimeConfig.require().uniqueId)
            },
            object : IResponse<Any?>() {
                override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
                    if (isSuccess(code)) {
                        reportBoundSuccess(LoginType.LINE)
                    } else {
                        reportBoundFailed(code, message, LoginType.LINE)
                    }
                    dispatch(callback, code, message, result)
                }
            },
        )
    }

    /**
     * One-tap Google has three outcomes. An ID-token credential (LOGIN_BY_ID) goes on to login or
     * bind. A password credential (LOGIN_BY_PASSWORD) is counted as a successful authorization but
     * is answered locally. Every other code is an authorization failure.
     */
    fun <T> signInGoogleOneKey(context: Context, isLogin: Boolean, serverClientId: String, callback: ICallback<T>) {
        GoogleOneKeyClient.sign(context, serverClientId, object : ICallback<SignInCredential> {
            override fun onCallback(code: Int, message: String, result: SignInCredential?) {
                if (code == GoogleCode.LOGIN_BY_ID.code()) {
                    reportAuthorSuccess(isLogin, LoginType.GOOGLE)
                    if (isLogin) {
                        loginGoogle(result!!.googleIdToken!!, callback)
                    } else {
                        bindGoogle(result!!.googleIdToken!!, callback)
                    }
                } else if (code == GoogleCode.LOGIN_BY_PASSWORD.code()) {
                    // 谷歌一键登录返回的密码凭证不支持登录
                    reportAuthorSuccess(isLogin, LoginType.GOOGLE)
                    // No server request is made here. The caller receives
                    // BusinessCode.UNSUPPORT_GOOGLE_PASSWORD even though the authorization event
                    // just logged success.
                    respond(callback, BusinessCode.UNSUPPORT_GOOGLE_PASSWORD)
                } else {
                    reportAuthorFailed(isLogin, LoginType.GOOGLE, code, message)
                    dispatch(callback, code, message)
                }
            }
        })
    }

    /**
     * Google Sign-In account flow. Only LOGIN_BY_ID leads to a request, using the account's
     * idToken; there is no password branch.
     */
    fun <T> signInGoogleClient(context: Context, isLogin: Boolean, serverClientId: String, callback: ICallback<T>) {
        GoogleClient.sign(context, serverClientId, object : ICallback<GoogleSignInAccount> {
            override fun onCallback(code: Int, message: String, result: GoogleSignInAccount?) {
                if (code == GoogleCode.LOGIN_BY_ID.code()) {
                    reportAuthorSuccess(isLogin, LoginType.GOOGLE)
                    if (isLogin) {
                        loginGoogle(result!!.idToken!!, callback)
                    } else {
                        bindGoogle(result!!.idToken!!, callback)
                    }
                } else {
                    reportAuthorFailed(isLogin, LoginType.GOOGLE, code, message)
                    dispatch(callback, code, message)
                }
            }
        })
    }

    /**
     * Shared by both Google flows, so a token from one-tap and a token from the account client
     * reach the same endpoint.
     */
    private fun <T> loginGoogle(token: String, callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.GOOGLE_LOGIN,
            buildRequestParams().apply {
                put("token", token)
                put("cancelClosing", false)
            },
            object : LoginCallback(LoginType.GOOGLE) {
                override fun onResult(code: Int, message: String, response: Response<LoginRes>?, autoLogin: Boolean) {
                    dispatch(callback, code, message, response)
                }
            },
        )
    }

    /**
     * Google counterpart of the other bind methods, with the same report-then-dispatch order.
     */
    private fun <T> bindGoogle(token: String, callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.SECURITY_GUEST_BOUND_GOOGLE,
            buildRequestParams().apply {
                put("token", token)
                put("uniqueId", IRuntimeConfig.require().uniqueId)
            },
            object : IResponse<Any?>() {
                override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
                    if (isSuccess(code)) {
                        reportBoundSuccess(LoginType.GOOGLE)
                    } else {
                        reportBoundFailed(code, message, LoginType.GOOGLE)
                    }
                    dispatch(callback, code, message, result)
                }
            },
        )
    }

    /**
     * Purely local logout: no server call. The session is cleared first, then the caller gets
     * BusinessCode.SUCCESS through respondError.
     */
    fun logoutAndReport(callback: ICallback<Unit>) {
        clearSession()
        respondError(callback, BusinessCode.SUCCESS)
    }

    /**
     * Server-only logout: it does not touch local session state, so the token and sdkStatus stay
     * as they are unless clearSession is also called.
     */
    fun logout(callback: ICallback<String>) {
        logoutServer(callback)
    }

    /**
     * Makes sure a uniqueId exists before guest login, with three paths. If the id is empty and
     * external storage is preferred, the store is asked asynchronously. If the id is empty
     * otherwise, the runtime uuid is used at once. If an id already exists, it goes straight to
     * guestCheck unless external storage is preferred and not yet selected, in which case the id
     * is first written to the store.
     */
    fun <T> ensureUniqueId(highPriorityUseExternalDocument: Boolean, callback: ICallback<T>) {
        if (IRuntimeConfig.require().uniqueId.isEmpty()) {
            if (highPriorityUseExternalDocument) {
                UniqueIdStore.instance.getUniqueId(object : ICallback<String> {
                    override fun onCallback(code: Int, message: String, result: String?) {
                        ILogger.getLogger("VOYAGE").info("first init unique id, code: $code, result: $result")
                        // A successful read adopts the stored id. WINDOW_WAS_CLOSED aborts the
                        // whole flow, and any other failure falls back to the runtime uuid.
                        if (isSuccess(code)) {
                            IRuntimeConfig.require().uniqueId = result!!
                        } else {
                            when (code) {
                                BusinessCode.WINDOW_WAS_CLOSED.code -> {
                                    dispatch(callback, code, message)
                                    // Returns from onCallback only, which skips guestCheck; the
                                    // caller has already been told why.
                                    return
                                }
                                else -> {
                                    IRuntimeConfig.require().uniqueId = IRuntimeConfig.require().uuid
                                }
                            }
                        }
                        guestCheck(callback)
                    }
                })
            } else {
                IRuntimeConfig.require().uniqueId = IRuntimeConfig.require().uuid
                guestCheck(callback)
            }
            // Ends the synchronous part of the call; when the store was queried, guestCheck runs
            // later from its callback.
            return
        }
        // Example: with highPriorityUseExternalDocument=true and externalDocumentSelected=false,
        // the existing id is saved to the store before the check. With either flag flipped, the
        // check starts right away.
        if (!highPriorityUseExternalDocument || IRuntimeConfig.require().externalDocumentSelected) {
            guestCheck(callback)
            return
        }
        // The write's result code is ignored; guestCheck runs whether or not the store accepted
        // the id.
        UniqueIdStore.instance.setUniqueId(IRuntimeConfig.require().uniqueId, object : ICallback<Unit> {
            override fun onCallback(code: Int, message: String, result: Unit?) {
                guestCheck(callback)
            }
        })
    }

    /**
     * Sends a request with no parameters and forwards the String result as received.
     */
    private fun logoutServer(callback: ICallback<String>) {
        HttpHolder.instance
            .httpApi()
            .request(
                WebUrl.SECURITY_LOGOUT,
                null,
                object : IResponse<String>() {
                    override fun onResponse(code: Int, message: String, result: Response<String>?) {
                        dispatch(callback, code, message, result)
                    }
                },
            )
    }

    /**
     * Resets to INITIALIZED rather than an uninitialized state, so a new login can start without
     * re-initializing. It also drops the auth header and stops the operation-event and
     * anti-addiction sessions.
     */
    fun clearSession() {
        IRuntimeConfig.require().sdkStatus = SDKStatus.INITIALIZED
        HttpHolder.instance.headerInterceptor.removeToken()
        OperationEventBusiness.logout()
        AntiAddictionBusiness.stop()
    }

    /**
     * Re-logs in with the token kept in IRuntimeConfig. An empty token is answered with
     * LOGIN_FAILED_EMPTY_TOKEN and no network call.
     */
    fun autoLogin(callback: IResultCallback<LoginRes>) {
        val token = IRuntimeConfig.require().token
        if (token.isEmpty()) {
            respond(callback, BusinessCode.LOGIN_FAILED_EMPTY_TOKEN)
            return
        }
        // The token is installed before the request because the body holds only cancelClosing. If
        // the login fails, the token is removed again so later requests do not carry a rejected
        // token.
        HttpHolder.instance.headerInterceptor.addToken(token)
        HttpHolder.instance.httpApi().request(
            WebUrl.SECURITY_LOGIN,
            buildRequestParams().apply {
                put("cancelClosing", false)
            },
            object : LoginCallback(true) {
                override fun onResult(code: Int, message: String, response: Response<LoginRes>?, autoLogin: Boolean) {
                    ILogger.getLogger("VOYAGE").debug("auto login code: $code, message: $message")
                    if (!isSuccess(code)) {
                        HttpHolder.instance.headerInterceptor.removeToken()
                    }
                    dispatch(callback, code, message, response)
                }
            },
        )
    }

    /**
     * Asks the server whether the current uniqueId can still be used for a guest login. It sends
     * only that id in a bare RequestParams, not the buildRequestParams set. A request failure is
     * reported as a GUEST login failure and ends the flow.
     */
    private fun <T> guestCheck(callback: ICallback<T>) {
        HttpHolder.instance
            .httpApi()
            .request(
                WebUrl.SECURITY_GUEST_CHECK,
                RequestParams().apply {
                    put("uniqueId", IRuntimeConfig.require().uniqueId)
                },
                object : IResponse<Boolean>() {
                    override fun onResponse(code: Int, message: String, result: Response<Boolean>?) {
                        if (isSuccess(code)) {
                            // Example: a response of false replaces uniqueId with
                            // ParamsUtils.createNewUniqueId() and flushes it to the store, so
                            // guestLogin sends the new id. A response of true keeps the existing
                            // id.
                            if (!result!!.result!!) {
                                IRuntimeConfig.require().uniqueId = ParamsUtils.createNewUniqueId()
                                UniqueIdStore.instance.flushUniqueId(IRuntimeConfig.require().uniqueId)
                            }
                            guestLogin(callback)
                        } else {
                            reportLoginFailed(code, message, LoginEventExtra.GUEST, false)
                            dispatch(callback, code, message, result)
                        }
                    }
                },
            )
    }

    /**
     * Final guest step: it emits GUEST_LOGIN_SUCCESS or GUEST_LOGIN_FAILED, then forwards the
     * LoginCallback result.
     */
    private fun <T> guestLogin(callback: ICallback<T>) {
        HttpHolder.instance.httpApi().request(
            WebUrl.SECURITY_GUEST_LOGIN,
            buildRequestParams().apply {
                put("uniqueId", IRuntimeConfig.require().uniqueId)
            },
            object : LoginCallback(LoginType.GUEST) {
                override fun onResult(code: Int, message: String, response: Response<LoginRes>?, autoLogin: Boolean) {
                    if (isSuccess(code)) {
                        OperationEventBusiness.reportEvent(OperationEvent.GUEST_LOGIN_SUCCESS)
                    } else {
                        OperationEventBusiness.reportEvent(OperationEvent.GUEST_LOGIN_FAILED)
                    }
                    dispatch(callback, code, message, response)
                }
            },
        )
    }

    /**
     * Resumes a login identified by traceId, with traceType fixed to "0". The login type is not
     * sent; it is restored from the code stored in IRuntimeConfig.loginType.
     */
    fun continueLogin(traceId: String, callback: IResultCallback<LoginRes>) {
        HttpHolder.instance
            .httpApi()
            .request(
                WebUrl.CONTINUE_LOGIN,
                RequestParams().apply {
                    put("traceId", traceId)
                    put("traceType", "0")
                },
                object : IResponse<LoginRes>() {
                    override fun onResponse(code: Int, message: String, result: Response<LoginRes>?) {
                        if (isSuccess(code)) {
                            // saveLoginResult must run first, because reportLoginSuccess throws if
                            // loginRes is still null.
                            saveLoginResult(result!!.result!!, fromCode(IRuntimeConfig.require().loginType), false)
                            reportLoginSuccess(result.result!!.register, LoginEventExtra.CONTINUE_LOGIN, false)
                        } else {
                            reportLoginFailed(code, message, LoginEventExtra.CONTINUE_LOGIN, false)
                        }
                        dispatch(callback, code, message, result)
                    }
                },
            )
    }

    /**
     * Installs the session: the response token goes into the auth header, the login result,
     * LOGINED status and the numeric loginType go into IRuntimeConfig, and anti-addiction starts.
     */
    fun saveLoginResult(loginRes: LoginRes, loginType: LoginType, autoLogin: Boolean) {
        HttpHolder.instance.headerInterceptor.addToken(loginRes.token)
        IRuntimeConfig.require().loginRes = loginRes
        IRuntimeConfig.require().sdkStatus = SDKStatus.LOGINED
        IRuntimeConfig.require().loginType = loginType.type
        AntiAddictionBusiness.start()
    }

    /**
     * Logs LOGIN_FAILED with the server code and message. The second extra comes from
     * LoginEventExtra2.parse, which turns the autoLogin flag into its own tag.
     */
    fun reportLoginFailed(code: Int, message: String, loginEventExtra: LoginEventExtra, autoLogin: Boolean) {
        OperationEventBusiness.reportEvent(
            OperationEvent.LOGIN_FAILED,
            OperationEventBusiness.uploadArgument(
                code,
                message,
                false,
                loginEventExtra.extra(),
                LoginEventExtra2.parse(autoLogin).extra(),
            ),
        )
    }

    /**
     * Precondition: IRuntimeConfig.loginRes must be set, or IllegalStateException is thrown before
     * any event is sent. Example: registerMode=true produces REGISTER_SUCCESS plus two AppsFlyer
     * events (LOGIN and REGISTER_NEW); false produces LOGIN_SUCCESS and AppsFlyer LOGIN only.
     */
    fun reportLoginSuccess(registerMode: Boolean, loginEventExtra: LoginEventExtra, autoLogin: Boolean) {
        if (IRuntimeConfig.require().loginRes == null) {
            throw IllegalStateException("report login success event but login model is null")
        }
        OperationEventBusiness.reportEvent(
            if (registerMode) OperationEvent.REGISTER_SUCCESS else OperationEvent.LOGIN_SUCCESS,
            OperationEventBusiness.uploadArgument(
                BusinessCode.SUCCESS.code,
                null,
                false,
                loginEventExtra.extra(),
                LoginEventExtra2.parse(autoLogin).extra(),
            )
        )
        // The openId is read from IRuntimeConfig at reporting time, so it reflects whatever login
        // result was saved most recently.
        AppsflyerEventBusiness.logEvent(AppsflyerEvent.LOGIN, mutableMapOf(AppsflyerEventBusiness.PARAMS_OPENID to IRuntimeConfig.require().openId))
        if (registerMode) {
            AppsflyerEventBusiness.logEvent(AppsflyerEvent.REGISTER_NEW, mutableMapOf(AppsflyerEventBusiness.PARAMS_OPENID to IRuntimeConfig.require().openId))
        }
    }

    /**
     * Changes state as well as reporting. The bind request sent the old guest uniqueId, and
     * replacing it here means a later guestCheck or guestLogin uses a fresh id instead.
     */
    private fun reportBoundSuccess(loginType: LoginType) {
        // 绑定成功后刷新本地缓存的 uniqueId
        IRuntimeConfig.require().loginType = loginType.type
        IRuntimeConfig.require().uniqueId = ParamsUtils.createNewUniqueId()
        UniqueIdStore.instance.flushUniqueId(IRuntimeConfig.require().uniqueId)
        OperationEventBusiness.reportEvent(
            OperationEvent.BOUND_SUCCESS,
            OperationEventBusiness.uploadArgument(
                BusinessCode.SUCCESS.code,
                null,
                false,
                LoginEventExtra.parse(loginType).extra(),
            ),
        )
    }

    /**
     * Records BOUND_FAILED with the server code and message; unlike success, it leaves loginType
     * and uniqueId unchanged.
     */
    private fun reportBoundFailed(code: Int, message: String, loginType: LoginType) {
        OperationEventBusiness.reportEvent(
            OperationEvent.BOUND_FAILED,
            OperationEventBusiness.uploadArgument(code, message, false, LoginEventExtra.parse(loginType).extra()),
        )
    }

    /**
     * Fired once a provider SDK has returned an acceptable credential and before any server
     * request. isLogin selects the login or bind variant of the event.
     */
    private fun reportAuthorSuccess(isLogin: Boolean, loginType: LoginType) {
        OperationEventBusiness.reportEvent(
            if (isLogin) OperationEvent.THIRD_LOGIN_AUTHOR_SUCCESS else OperationEvent.THIRD_BOUND_AUTHOR_SUCCESS,
            OperationEventBusiness.uploadArgument(
                BusinessCode.SUCCESS.code,
                null,
                false,
                LoginEventExtra.parse(loginType).extra(),
            ),
        )
    }

    /**
     * Failure counterpart of reportAuthorSuccess, carrying the provider's own code and message
     * rather than a server code.
     */
    private fun reportAuthorFailed(isLogin: Boolean, loginType: LoginType, code: Int, message: String) {
        OperationEventBusiness.reportEvent(
            if (isLogin) OperationEvent.THIRD_LOGIN_AUTHOR_FAILED else OperationEvent.THIRD_BOUND_AUTHOR_FAILED,
            OperationEventBusiness.uploadArgument(code, message, false, LoginEventExtra.parse(loginType).extra()),
        )
    }
}
