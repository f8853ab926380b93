/*
 * Contract that the sign-in and GAID code enums each implement.
 */
package com.dalvatra.lib.api.model

/**
 * 业务码：数值和对应的提示信息
 */
interface IBusinessCode {
    fun code(): Int

    fun message(): String
}
