/*
 * Wrapper that IResultCallback delivers; covariant in T, so subtypes pass as supertypes.
 */
package com.dalvatra.lib.api.model

/**
 * 带有状态码和信息的结果
 */
interface IResult<out T> {
    val result: T

    fun code(): Int

    fun message(): String
}
