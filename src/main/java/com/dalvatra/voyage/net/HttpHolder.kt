/*
 * Singleton that configures the shared NetClient once, under the tag voyage-http. It uses the
 * runtime domain plus voyage/ as the base URL, together with the caller's timeout, the header
 * signer and the response interceptor. httpApi returns that same client's RxJava2 API, so initHttp
 * must run first.
 */
package com.dalvatra.voyage.net

import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.net.NetClient
import com.dalvatra.voyage.utils.IRuntimeConfig

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool

/**
 * 网络库初始化封装
 */
class HttpHolder private constructor() {

    /**
     * Guards initHttp: a second call only logs a warning and keeps the first configuration.
     */
    private var initialized = false


    fun httpApi(): NetClient.RxJava2Api {
        return NetClient.getInstance(HTTP_TAG).rxJava2Api
    }

    fun initHttp(timeOut: Long) {
        if (initialized) {
            ILogger.getLogger("VOYAGE").warn("already initialized http library")
            return
        }
        ILogger.getLogger("VOYAGE").info("initialize http library")

        initialized = true
        val builder = NetClient.Builder.newBuilder()
        builder.hostUrl("${IRuntimeConfig.require().domain}voyage/")
            .timeOut(timeOut)
            .interceptor(headerInterceptor)

        // Keeps at most 5 idle connections, each evicted after 20 seconds unused.
        builder.getOKHttpBuilder().connectionPool(ConnectionPool(5, 20, TimeUnit.SECONDS))

        NetClient.getInstance(HTTP_TAG).init(builder)
        NetClient.getInstance(HTTP_TAG).setInterceptor(responseInterceptor)

        headerInterceptor.setBaseHeaders()
    }

    val headerInterceptor by lazy {
        HeaderInterceptor()
    }

    val responseInterceptor: com.dalvatra.lib.net.callback.IResponseInterceptor by lazy {
        IResponseInterceptor()
    }

    companion object {
        var instance = HttpHolder()

        /**
         * Renamed for JVM callers because the instance property already generates a getInstance
         * getter.
         */
        @JvmName("requireInstance")
        fun getInstance(): HttpHolder = instance

        private const val HTTP_TAG = "voyage-http"
    }
}
