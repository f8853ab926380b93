/*
 * Keeps a thread-safe map of client headers and signs a copy of its non-empty entries for each
 * OkHttp request or getHeaderJson call. Callers fill the map through setBaseHeaders,
 * setBaseHeadersAfterAgreePolicy, addToken and addHeader. The copy gains a nonce and a timestamp,
 * then a voyage-signature computed over the key-sorted entries. The shared map therefore never
 * holds those three values.
 */
package com.dalvatra.voyage.net

import android.webkit.WebSettings

import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.voyage.extend.encodeHmacSha1
import com.dalvatra.voyage.utils.IRuntimeConfig

import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap

import kotlin.random.Random

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {

  private val headers = ConcurrentHashMap<String, String>()

  /**
   * Changes only the passed copy. The nonce, from 0 until Int.MAX_VALUE, and the millisecond
   * timestamp go in before sorting, so the signature covers them. The signature is added last, so
   * it does not cover itself.
   */
  private fun generateSign(headers: MutableMap<String, String>) {
    headers.put("voyage-nonce", Random.nextInt(Int.MAX_VALUE).toString())
    headers.put("voyage-timestamp", System.currentTimeMillis().toString())

    val treeMap = TreeMap<String, String>()
    for (key in headers.keys) {
      val content = headers[key]
      if (content.isNullOrEmpty())
        continue
      treeMap[key] = content
    }
    headers.put("voyage-signature", getSign(treeMap).encodeHmacSha1())
  }

  /**
   * Joins the entries in ascending key order by appending "&" after each pair and cutting the last
   * one, so {b=2, a=1} gives "a=1&b=2". The nonce and timestamp keep the map non-empty.
   */
  private fun getSign(treeMap: TreeMap<String, String>): String {
    val stringBuilder = StringBuilder()
    for (key in treeMap.keys) {
      val value = treeMap[key]
      stringBuilder.append("$key=$value&")
    }

    return stringBuilder.toString()
      .substring(0, stringBuilder.toString().length - 1)
  }

  private fun independentHeader(): Map<String, String> {
    val merge = mutableMapOf<String, String>()
    for (key in headers.keys()) {
      val content = headers[key]
      if (content.isNullOrEmpty())
        continue
      merge[key] = content
    }
    return merge
  }

  fun addHeader(key: String, value: String) {
    headers[key] = value
  }

  /**
   * An empty token is ignored, so any token already stored stays in place.
   */
  fun addToken(token: String) {
    if (token.isNotEmpty())
      headers["voyage-client-token"] = token
  }

  fun getHeaderJson(): String {
    val header = independentHeader().toMutableMap()
    generateSign(header)
    return GsonUtils.toJson(header)
  }

  /**
   * Each request gets its own nonce, timestamp and signature because signing runs on a fresh copy.
   */
  override fun intercept(chain: Interceptor.Chain): Response {
    val request = chain.request()
    val requestBuilder = request.newBuilder()
    val header = independentHeader().toMutableMap()
    generateSign(header)
    addHeader(requestBuilder, header)
    return chain.proceed(requestBuilder.build())
  }

  fun removeHeader(key: String) {
    headers.remove(key)
  }

  fun removeToken() {
    headers.remove("voyage-client-token")
  }

  fun setBaseHeaders() {
    headers["voyage-app-id"] = IRuntimeConfig.require().appId
    headers["voyage-signature-method"] = "HMAC-SHA1"
    headers["voyage-version"] = "1.0.4.2"
    headers["voyage-client-ptype"] = "1"
    headers["voyage-client-ua"] = WebSettings.getDefaultUserAgent(Utils.getApp())
      ?: System.getProperty("http.agent") ?: ""
    headers["voyage-client-source"] = IRuntimeConfig.require().channel
  }

  /**
   * Until this runs, requests carry no device uuid or model header.
   */
  fun setBaseHeadersAfterAgreePolicy() {
    headers["voyage-client-uuid"] = IRuntimeConfig.require().uuid
    headers["voyage-client-model"] = DeviceUtils.getModel()
  }

  /**
   * OkHttp's addHeader appends rather than replaces, so a header of the same name already on the
   * request stays alongside.
   */
  private fun addHeader(builder: Request.Builder, headers: Map<String, String>) {
    for (key in headers.keys) {
      val value = headers[key]
      if (value.isNullOrEmpty())
        continue
      builder.addHeader(
        key, value
      )
    }
  }
}
