/*
 * Base callback that parses bodies into Response<T> and sends both success and failure into one
 * onResponse(code, message, result). A parsed body with a non-success code first shows the server
 * message as a toast. Transport failures report RETURN_DATA_ERROR with no result.
 */
package com.dalvatra.voyage.net

import com.blankj.utilcode.util.GsonUtils
import com.dalvatra.lib.net.model.ErrorModel
import com.dalvatra.lib.net.response.BaseResponse
import com.dalvatra.lib.util.ClassUtil
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.extend.isSuccess
import com.dalvatra.voyage.extend.showShortToast
import com.dalvatra.voyage.model.response.Response

import java.lang.reflect.Type

/**
 *@Description 网络请求基类，已经着手统一处理网络异常（通用的异常），并抽出了回调的方法
 **/
abstract class IResponse<T> : BaseResponse<Response<T>>() {

  private val resultType: Type

  /**
   * Taken from the first type argument a subclass binds for T. The !! throws if none is found, so
   * subclasses must fix T to a concrete type.
   */
  init {
    resultType = ClassUtil.findActualArgumentsType(javaClass, IResponse::class.java)!![0]
  }

  abstract fun onResponse(code: Int, message: String, result: Response<T>? = null)

  private fun parseServerError(result: Response<T>) {
    showShortToast(result.message)
  }

  override fun parse(json: String): Response<T> {
    return GsonUtils.fromJson<Response<T>>(json, GsonUtils.getType(Response::class.java, resultType))
  }

  /**
   * Uses the exception message when present, otherwise the default message for RETURN_DATA_ERROR.
   */
  override fun onFailed(errorModel: ErrorModel?, exception: Throwable?) {
    val message = exception?.message ?: BusinessCode.RETURN_DATA_ERROR.message()
    onResponse(BusinessCode.RETURN_DATA_ERROR.code, message)
  }

  override fun onSuccess(result: Response<T>) {
    if (!isSuccess(result.code)) {
      parseServerError(result)
    }
    onResponse(result.code, result.message, result)
  }
}
