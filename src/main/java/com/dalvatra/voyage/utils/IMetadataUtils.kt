/*
 * Reads a manifest meta-data value as text on every call; with no meta-data block or no such key
 * it returns an empty string.
 */
package com.dalvatra.voyage.utils

import android.content.pm.PackageManager
import com.blankj.utilcode.util.Utils

object IMetadataUtils {

    /**
     * 读取应用 manifest 中 application 的 meta-data，不存在时为空字符串
     */
    fun getValue(key: String): String {
        val app = Utils.getApp()
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(key)?.toString() ?: ""
    }
}
