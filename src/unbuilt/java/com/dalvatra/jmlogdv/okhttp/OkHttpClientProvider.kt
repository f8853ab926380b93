/*
 * Builds OkHttp clients that run HeaderInterceptor first. When the logging library is available, a
 * logging interceptor follows it and prints full bodies only in debug mode.
 */
package com.dalvatra.jmlogdv.okhttp

import android.util.Log
import com.dalvatra.jmlogdv.JMLogdvManger
import com.dalvatra.jmlogdv.net.HeaderInterceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class OkHttpClientProvider : () -> Any {


    override fun invoke(): OkHttpClient {
        val okBuilder = OkHttpClient()
                .newBuilder()
                .addInterceptor(HeaderInterceptor.instance)
        // Loading HttpLoggingInterceptor can fail when the logging artifact is absent at runtime.
        // The Throwable is caught so the client is still built with just the header interceptor,
        // and the hint is logged only in debug mode.
        try {
            val isDebug = JMLogdvManger.instance.debug

            //兼容不添加okhttp日志拦截器问题
            val interceptor = HttpLoggingInterceptor()
            interceptor.level = if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            okBuilder.addInterceptor(interceptor)
        } catch (t: Throwable) {
            if (JMLogdvManger.instance.debug) {
                Log.e(
                        "JM_LOGDV",
                        "if you want to see http logging, you shou add com.squareup.okhttp3:logging-interceptor on build.gradle",
                        t
                )
            }
        }
        // Each invoke builds a new client; the shared provider instance does not cache it.
        return okBuilder.build()
    }

    companion object {
        val instance = OkHttpClientProvider()
    }
}
