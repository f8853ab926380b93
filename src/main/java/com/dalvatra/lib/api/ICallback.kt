/*
 * Callback contract that the JSON callback and the result callback both extend.
 */
package com.dalvatra.lib.api

/**
 * 通用回调：接口码、信息和可选的结果
 */
interface ICallback<in T> {
    fun onCallback(apiCode: Int, message: String, result: T? = null)
}
