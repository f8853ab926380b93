/*
 * Shows a toast centered on screen, built from the custom default layout with the given text and a
 * long or short duration.
 */
package com.dalvatra.voyage.extend

import android.app.Application
import android.view.Gravity
import android.view.LayoutInflater
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dalvatra.lib.voyage.databinding.ToastCutomDefaultBinding

fun showLongToast(content: String) {
    showToast(content, true)
}

fun showShortToast(content: String) {
    showToast(content, false)
}

private fun showToast(content: String, isLong: Boolean) {
    // If Utils has no application, nothing is shown and no error is raised.
    val app: Application? = Utils.getApp()
    app?.let {
        val toastCustomDefaultBinding = ToastCutomDefaultBinding.inflate(LayoutInflater.from(it))
        toastCustomDefaultBinding.tvToastContent.text = content
        ToastUtils.make().setGravity(Gravity.CENTER, 0, 0)
            .setDurationIsLong(isLong)
            .show(toastCustomDefaultBinding.root)
    }
}
