/*
 * Delivers a result code, message and model to an ICallback, reshaping the model to fit the
 * callback's declared type argument. respond and respondError take the code and message from a
 * BusinessCode and pass them to dispatch. The top-level dispatchTo, respondTo and respondErrorTo
 * forms do the same for a callback that may be null. dispatch reads the type argument by
 * reflection. It then delivers the model unchanged, unwrapped from an IResult, wrapped in a
 * Response, or as Response JSON for an IJsonCallback.
 */
package com.dalvatra.voyage.extend

import com.blankj.utilcode.util.GsonUtils
import com.dalvatra.lib.api.ICallback
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.api.model.IResult
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.util.ClassUtil
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.model.response.Response
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

private const val TAG:String ="ICallback"

fun <T : Any?> ICallback<T>.respond(
    businessCode: BusinessCode,
    model: Any? = null
) {
    dispatch(businessCode.code, businessCode.message(), model)
}

fun <T : Any?> ICallback<T>.respondError(
    businessCode: BusinessCode,
    model: Any? = null
) {
    dispatch(businessCode.code, businessCode.message(), model)
}

@Suppress("UNCHECKED_CAST")
fun <T : Any?> ICallback<T>.dispatch(code: Int, msg: String, model: Any? = null) {
    // Finds the actual type arguments this callback's class gives to ICallback. When they can't be
    // read, no reshaping is possible and the model goes out unchanged.
    val typeArguments: Array<Type>? = ClassUtil.findActualArgumentsType(javaClass, ICallback::class.java)
    if (typeArguments == null) {
        ILogger.getLogger(TAG).warn("can't find listener ParameterizedType")
        onCallback(code, msg, model as T?)
        return
    }
    // Only the first argument is used as the target type T.
    val t = typeArguments[0]
    ILogger.getLogger(TAG).debug("call back intelligence。type: $t | model type: ${model?.javaClass?.simpleName}")
    // A JSON callback is handled before any type matching, so its type argument never affects what
    // it receives.
    if (this is IJsonCallback) {
        ILogger.getLogger(TAG).debug("json type")
        invokeJsonCallback(model, code, msg)
        return
    }
    // Class checks here are exact equality, so a subclass of T counts as a mismatch. Example: T is
    // User and the model is an IResult holding a User; the first branch unwraps it and onCallback
    // gets the User.
    if (model != null && t != model.javaClass) {
        if (model is IResult<*>) {
            if (t == model.result?.javaClass) {
                ILogger.getLogger(TAG).debug("model is IResult<T> type")
                invokeCallback(model.result, code, msg)
                return
            }
        }
        // Example: T is Response<User>. A bare User model is wrapped as Response(code, msg, user).
        // An IResult whose result is a User, or is null, is passed through as it is.
        if (t is ParameterizedType) {
            if (IResult::class.java.isAssignableFrom(t.rawType as Class<*>)) {
                if (model.javaClass == t.actualTypeArguments[0]) {
                    ILogger.getLogger(TAG).debug("T is IResult<model> type")
                    invokeCallback(model.toResponse(code, msg), code, msg)
                    return
                } else if (model is IResult<*>) {
                    if (model.result != null) {
                        if (model.result?.javaClass == t.actualTypeArguments[0]) {
                            ILogger.getLogger(TAG).debug("same IResult<> type")
                            invokeCallback(model, code, msg)
                            return
                        }
                    }
                    if (model.result == null) {
                        ILogger.getLogger(TAG).debug("model is IResult<null>, consider same IResult<> type")
                        invokeCallback(model, code, msg)
                        return
                    }
                }
            }
        }
        // No reshaping case matched, but the model is still delivered; T is erased, so the cast
        // does not throw here.
        ILogger.getLogger(TAG).warn("type mismatch")
        onCallback(code, msg, model as T?)
        return
    }
    ILogger.getLogger(TAG).debug("null or same type")
    invokeCallback(model, code, msg)
}

@Suppress("UNCHECKED_CAST")
private fun <T : Any?> ICallback<T>.invokeCallback(model: Any?, code: Int, msg: String) {
    onCallback(code, msg, model as T?)
}

private fun IJsonCallback.invokeJsonCallback(model: Any?, code: Int, msg: String) {
    onCallback(
        code,
        msg,
        GsonUtils.toJson(wrapResponse(model, code, msg))
    )
}

@Suppress("UNCHECKED_CAST")
private fun Any?.toResponse(code: Int, msg: String): Response<Any> {
    return Response(code, msg, this) as Response<Any>
}

@Suppress("UNCHECKED_CAST")
private fun wrapResponse(model: Any?, code: Int, msg: String): Response<Any> {
    // An existing Response keeps its own code and message; any other model, including null, is
    // wrapped with the dispatch code and message.
    return if (model is Response<*>) model as Response<Any> else model.toResponse(
        code,
        msg
    )
}

/**
 * Plain-call forms of [dispatch], [respond] and [respondError]: `dispatch(callback, code, msg)`.
 * A null callback is skipped, and a null message is sent as "".
 */
@JvmName("dispatchTo")
fun <T : Any?> dispatch(callback: ICallback<T>?, code: Int, msg: String?, model: Any? = null) {
    callback?.dispatch(code, msg ?: "", model)
}

@JvmName("respondTo")
fun <T : Any?> respond(callback: ICallback<T>?, businessCode: BusinessCode, model: Any? = null) {
    callback?.respond(businessCode, model)
}

@JvmName("respondErrorTo")
fun <T : Any?> respondError(callback: ICallback<T>?, businessCode: BusinessCode, model: Any? = null) {
    callback?.respondError(businessCode, model)
}
