/*
 * Lists the server endpoints as HttpInterface entries, each a path plus an HTTP method. Every
 * entry leaves fullUrl false, so each path is taken relative to the host configured in HttpHolder.
 * The three getters only expose the constructor values.
 */
package com.dalvatra.voyage.net

import com.dalvatra.lib.net.enums.NetRequestEnum
import com.dalvatra.lib.net.model.HttpInterface

enum class WebUrl(
  private val url: String,
  private val requestType: NetRequestEnum,
  private val fullUrl: Boolean = false
) : HttpInterface {
  SYSTEM_STATUS("system/status", NetRequestEnum.GET),

  INIT_ANDROID("client/init/android", NetRequestEnum.GET),
  INIT_CONFIG("client/init/config", NetRequestEnum.GET),

  /**
   * Recharge flow: product check, order creation, Google purchase verification and two order
   * lookups.
   */
  RECHARGE_GOODS_CHECK("client/recharge/product/check", NetRequestEnum.GET),
  RECHARGE_ORDER_CREATE("client/recharge/order/create", NetRequestEnum.POST),
  RECHARGE_GOOGLE_VERIFY("client/recharge/google/verify", NetRequestEnum.POST),
  RECHARGE_ORDER_QUERY("client/recharge/order/query", NetRequestEnum.GET),
  RECHARGE_ORDER_QUERY_BY_VOYAGE("client/recharge/orderNo/query", NetRequestEnum.GET),

  SECURITY_ACTIVATE("client/security/activate", NetRequestEnum.GET),
  SECURITY_VERIFICATION_CODE("client/security/verificationCode", NetRequestEnum.GET),
  SECURITY_USER_INFO("client/security/userInfo", NetRequestEnum.GET),
  SECURITY_LOGOUT("client/security/logout", NetRequestEnum.POST),


  /**
   * Binds a guest account to a third-party login, plus guest check and guest login.
   */
  SECURITY_GUEST_BOUND_GOOGLE("client/security/guest/bound/google", NetRequestEnum.POST),
  SECURITY_GUEST_BOUND_FACEBOOK("client/security/guest/bound/facebook", NetRequestEnum.POST),
  SECURITY_GUEST_BOUND_LINE("client/security/guest/bound/line", NetRequestEnum.POST),
  SECURITY_GUEST_CHECK("client/security/guest/check", NetRequestEnum.POST),
  SECURITY_GUEST_LOGIN("client/security/guest/login", NetRequestEnum.POST),

  /**
   * Third-party and direct logins, all sent as POST.
   */
  GOOGLE_LOGIN("client/security/login/google", NetRequestEnum.POST),
  FACEBOOK_LOGIN("client/security/login/facebook", NetRequestEnum.POST),
  LINE_LOGIN("client/security/login/line", NetRequestEnum.POST),
  SECURITY_LOGIN("client/security/login", NetRequestEnum.POST),

  /**
   * Account logout check and completion, separate from SECURITY_LOGOUT.
   */
  LOGOUT_CHECK("client/security/logout/check", NetRequestEnum.POST),
  LOGOUT_COMPLETE("client/security/logout/complete", NetRequestEnum.POST),

  CONTINUE_LOGIN("/client/security/login/continue", NetRequestEnum.POST),

  POST_DATA("client/data", NetRequestEnum.POST),

  UPDATE_ROLE_INFO("client/data/roleInfo", NetRequestEnum.POST),

  // 查询剩余
  ANTI_ADDICTION_REMAIN("client/antiAddiction/remain", NetRequestEnum.GET),
  // 激活
  ANTI_ADDICTION_ACTIVE("client/antiAddiction/active", NetRequestEnum.POST);

  override fun getRequestMethod(): NetRequestEnum {
    return requestType
  }

  override fun getUrl(): String {
    return url
  }

  override fun isFullUrl(): Boolean {
    return fullUrl
  }
}
