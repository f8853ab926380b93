/*
 * Interceptor that changes nothing on either the RxJava 2 Flowable path or the RxJava 1 Observable
 * path. Both intercept overloads return the given error model unchanged, the JSON hook returns
 * false and parseError returns null.
 */
package com.dalvatra.voyage.net

import com.dalvatra.lib.net.model.ErrorModel
import com.dalvatra.lib.net.response.IBaseResponse

import io.reactivex.Flowable

import rx.Observable

class IResponseInterceptor : com.dalvatra.lib.net.callback.IResponseInterceptor {

  override fun <T : Any?, Model : Any?> intercept(
    request: Flowable<T>?,
    response: IBaseResponse<Model, T>?,
    errorModel: ErrorModel
  ): ErrorModel {
    return errorModel
  }

  override fun <T : Any?, Model : Any?> intercept(
    request: Observable<T>,
    response: IBaseResponse<Model, T>,
    errorModel: ErrorModel
  ): ErrorModel {
    return errorModel
  }

  override fun intercept(json: String): Boolean {
    return false
  }

  override fun parseError(json: String): ErrorModel? {
    return null
  }
}
