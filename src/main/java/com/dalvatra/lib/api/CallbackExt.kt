/*
 * Extension that reports a business code through any callback, result optional.
 */
package com.dalvatra.lib.api

import com.dalvatra.lib.api.model.IBusinessCode

/**
 * 以业务码回调：code和message都取自 [code]
 */
fun <T> ICallback<T>.onCallback(code: IBusinessCode, result: T? = null) {
    onCallback(code.code(), code.message(), result)
}
