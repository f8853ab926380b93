/*
 * Adds logdv-prefixed device, app and session headers to every outgoing OkHttp request and signs
 * them. Each header goes through the addHeader extension, which sets it on the request and records
 * it in a sorted map. The map is then joined into a key=value string and HMAC-SHA1 signed with the
 * manager's secret key, and the Base64, URL-encoded digest is sent as logdv-sign. The mutable uid,
 * logDate and logTaskId fields are read on each request, so values set on the shared instance
 * apply to all later requests.
 */
package com.dalvatra.jmlogdv.net

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.jmlogdv.JMLogdvManger
import logdv.internal.util.random.RandomHolder
import logdv.internal.util.sign.SignatureHolder
import java.net.URLEncoder
import java.util.Random
import java.util.TreeMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    companion object {
        /**
         * One shared interceptor, created on first access under synchronization;
         * OkHttpClientProvider installs this instance.
         */
        val instance: HeaderInterceptor
                by lazy(LazyThreadSafetyMode.SYNCHRONIZED, { HeaderInterceptor() })
    }

    var uid: String? = null
    var logDate: String? = null
    var logTaskId: Long? = null

    override fun intercept(chain: Interceptor.Chain): Response {
        var sign: String = ""
        val builder: Request.Builder = chain.request().newBuilder()
        builder?.let {
            val headerMap: TreeMap<String, String> = TreeMap()
            it.addHeader(
                "logdv-androidId",
                Settings.System.getString(Utils.getApp().contentResolver, Settings.Secure.ANDROID_ID),
                headerMap
            )

            it.addHeader("logdv-appId", JMLogdvManger.instance.appId, headerMap)

            val context: Context = Utils.getApp()
            // A failure to read package info is printed and treated like a missing version. That
            // value becomes an empty string, which addHeader then skips.
            var versionName = try {
                context.let {
                    val pi = it.packageManager.getPackageInfo(it.packageName, 0)
                    pi?.versionName
                }
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (versionName == null) {
                versionName = ""
            }
            it.addHeader("logdv-appVersion", versionName, headerMap)

            it.addHeader(
                "logdv-deviceId",
                Utils.getApp().getSharedPreferences("jmlogdvConfig", Context.MODE_PRIVATE).getString("deviceId", ""),
                headerMap
            )
            it.addHeader(
                "logdv-imei",
                Utils.getApp().getSharedPreferences("jmlogdvConfig", Context.MODE_PRIVATE).getString("imei", ""),
                headerMap
            )
            it.addHeader("logdv-logDate", logDate, headerMap)
            it.addHeader("logdv-model", Build.MODEL, headerMap)
            it.addHeader("logdv-netType", NetworkUtils.getNetworkType().name, headerMap)
            if (RandomHolder.random == null) {
                RandomHolder.random = Random()
            }
            // The nonce ranges from 0 to Int.MAX_VALUE minus one; the shared Random is created on
            // first use.
            it.addHeader("logdv-nonce", RandomHolder.random!!.nextInt(Int.MAX_VALUE).toString(), headerMap)

            it.addHeader(
                "logdv-oaid",
                Utils.getApp().getSharedPreferences("jmlogdvConfig", Context.MODE_PRIVATE).getString("oaid", ""),
                headerMap
            )
            it.addHeader("logdv-phoneType", "1", headerMap)

            it.addHeader(
                "logdv-resolution",
                ScreenUtils.getAppScreenWidth().toString() + "-" + ScreenUtils.getAppScreenHeight(),
                headerMap
            )

            it.addHeader("logdv-sysVersion", Build.VERSION.RELEASE, headerMap)

            it.addHeader("logdv-timestamp", System.currentTimeMillis().toString(), headerMap)

            it.addHeader("logdv-uid", uid, headerMap)
            it.addHeader("logdv-version", JMLogdvManger.instance.logdvVersion, headerMap)
            if (logTaskId != null) {
                it.addHeader("logdv-logTaskId", logTaskId.toString(), headerMap)
            }
            // TreeMap iteration yields keys in ascending string order, so the signed string has a
            // fixed order, e.g. logdv-appId=a&logdv-model=b&..., with empty values left out.
            val sb = StringBuilder()
            val key = headerMap.keys
            val keyIterator: Iterator<String> = key.iterator()
            while (keyIterator.hasNext()) {
                val k = keyIterator.next()
                val value = headerMap[k]
                if (!TextUtils.isEmpty(value)) sb.append("$k=$value&")
            }
            // Drops the trailing '&'. The builder is never empty here because logdv-phoneType is
            // always recorded.
            val signSourceStr = sb.substring(0, sb.toString().length - 1)
            if (SignatureHolder.instance == null) {
                SignatureHolder.instance = SignatureHolder()
            }
            val secretKey = JMLogdvManger.instance.secretKey
            try {
                val keySpec = SecretKeySpec(secretKey.toByteArray(Charsets.UTF_8), "HmacSHA1")
                val mac = Mac.getInstance("HmacSHA1")
                mac.init(keySpec)
                sign = URLEncoder.encode(
                    Base64.encodeToString(mac.doFinal(signSourceStr.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP),
                    "utf-8"
                )
            } catch (e: Exception) {
                // 签名失败时 sign 保持为空
            }
            // If signing threw, sign is still empty and addHeader skips it, so the request goes
            // out without logdv-sign.
            it.addHeader("logdv-sign", sign, headerMap)
        }
        return chain.proceed(builder.build())
    }

    fun Request.Builder.addHeader(key: String, value: String?, headerMap: TreeMap<String, String>) {
        // Null or empty values produce neither a header nor a signing entry. logdv-sign is sent
        // but kept out of the map, so it is never part of its own input.
        if (value != null && !value.isEmpty()) {
            this.addHeader(key, value)
            if (!TextUtils.equals("logdv-sign", key)) {
                headerMap.put(key, value)
            }
        }
    }
}
