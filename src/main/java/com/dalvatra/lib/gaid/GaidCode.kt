/*
 * Two outcomes for reading the advertising id: 0 on success, -1 on failure, each with a message
 * looked up from resources per call.
 */
package com.dalvatra.lib.gaid

import androidx.annotation.StringRes
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.api.model.IBusinessCode

/**
 * GAID 获取结果
 */
enum class GaidCode(private val code: Int, @StringRes private val strRes: Int) : IBusinessCode {
    SUCCESS(0, R.string.gaid_code_success),
    FAILED(-1, R.string.gaid_code_failed);

    override fun code(): Int = code

    override fun message(): String = Utils.getApp().getString(strRes)
}
