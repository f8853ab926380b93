/*
 * Runs a repeating activity report for the anti-addiction service on the main looper. start sends
 * the first request. Each response, while the loop is still started, posts MSG_CHECK after the
 * interval, and that message sends the next request. The loop continues until stop removes the
 * pending message and clears started. The current count and interval go out with every request.
 */
package com.dalvatra.voyage.business

import android.os.Looper
import android.os.Message
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.lib.util.BaseHandler
import com.dalvatra.lib.util.callbacks.HandlerCallback
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.net.IResponse
import com.dalvatra.voyage.net.WebUrl
import com.dalvatra.voyage.utils.IRuntimeConfig

internal object AntiAddictionBusiness : HandlerCallback {

  private const val DEFAULT_INTERVAL = 30

  private var interval: Int = DEFAULT_INTERVAL
  /**
   * Starts at 1 and grows by one for each successful response. Failed responses leave it unchanged
   * but still schedule the next check.
   */
  private var count: Int = 1
  private var started: Boolean = false

  private var handler: BaseHandler? = BaseHandler(Looper.getMainLooper(), this)

  override fun handleMessage(msg: Message?) {
    if (msg === null) {
      return
    }
    when (msg.what) {
      MSG_CHECK -> {
        requestActive()
      }
    }
  }

  private fun requestActive() {
    val param: RequestParams = RequestParams()
    param.put("openId", IRuntimeConfig.require().openId)
    param.put("interval", getInterval().toString())
    param.put("count", getCount().toString())
    val http = HttpHolder.getInstance().httpApi()
    http.request(
      WebUrl.ANTI_ADDICTION_ACTIVE,
      param,
      AntiAddictionActiveCallback()
    )
  }

  fun start() {
    val sysConfig = IRuntimeConfig.require().systemConfig
    // The interval is in seconds with a floor of 30: a configured 10 becomes 30, while a
    // configured 60 stays 60. It is recomputed on every call, even while the loop is already
    // running.
    interval = if (sysConfig.antiAddictionInterval >= DEFAULT_INTERVAL) sysConfig.antiAddictionInterval else DEFAULT_INTERVAL

    if (!started) {
      started = true
      requestActive()
    }
  }

  /**
   * 获取防沉迷活跃时间间隔
   */
  @JvmStatic
  fun getInterval(): Int {
    return interval
  }

  /**
   * 获取请求次数
   */
  @JvmStatic
  fun getCount(): Int {
    return count
  }

  @JvmStatic
  fun setCount(count: Int) {
    this.count = count
  }

  @JvmStatic
  fun getHandler(): BaseHandler? {
    return handler
  }

  fun stop() {
    handler?.removeMessages(MSG_CHECK)
    started = false
  }

  private const val MSG_CHECK = 1

  /**
   * Each answered active request counts once more, and the next one is scheduled after the
   * interval until stop.
   */
  private class AntiAddictionActiveCallback : IResponse<Any?>() {
    override fun onResponse(code: Int, message: String, result: Response<Any?>?) {
      // A response that arrives after stop does not reschedule, so the loop ends there.
      if (!started) {
        return
      }
      if (isSuccess(code)) {
        setCount(getCount() + 1)
      }
      // Converts seconds to milliseconds, so an interval of 30 gives a delay of 30000.
      handler?.sendEmptyMessageDelayed(MSG_CHECK, getInterval() * 1000L)
    }
  }
}
