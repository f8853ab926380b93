/*
 * Stateless helpers for the Android platform. They check whether a package is installed, compute
 * local-time start-of-day and start-of-hour timestamps from Calendar, and read the device serial
 * through reflection. They also hash the app's first signing signature, render a Drawable into a
 * Bitmap, and mask the middle digits of 8-, 9- and 11-character phone numbers. The methods share
 * no state and can be called in any order.
 */
package com.dalvatra.voyage.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.text.TextUtils
import com.dalvatra.lib.log.ILogger
import com.dalvatra.voyage.extend.md5Hex
import java.util.Calendar
import java.util.Locale

object DeviceInfoHelper {
    /**
     * 判断包是否已安装
     */
    fun isPackageInstalled(context: Context, packageName: String?): Boolean {
        return try {
            // getPackageInfo throws NameNotFoundException for a package that is absent, so the
            // catch below is the only path that logs and returns false.
            context.packageManager.getPackageInfo(packageName!!, 0) != null
        } catch (e: PackageManager.NameNotFoundException) {
            ILogger.getLogger("VOYAGE").error(String.format(Locale.getDefault(), "%s not installed!", packageName))
            false
        }
    }

    /**
     * 获取今天0点的时间戳（毫秒）
     *
     * @return 今天0点的时间戳，单位为毫秒
     */
    fun getTodayStartMillis(): Long {
        val calendar = Calendar.getInstance()
        // Calendar.getInstance uses the default time zone, so this is local midnight; for example,
        // 14:37:12.500 becomes 00:00:00.000 of the same day.
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 获取当前小时开始的时间戳（毫秒）。
     *
     * @return 当前小时开始的时间戳，单位为毫秒
     */
    fun getCurrentHourStartMillis(): Long {
        val calendar = Calendar.getInstance()
        // The hour field is left as it is, so 14:37:12.500 becomes 14:00:00.000.
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }

    /**
     * 获取设备序列号。
     * 使用反射获取系统属性中的序列号
     *
     * @return 设备序列号
     */
    fun getSerialNumber(): String {
        var serial = ""
        try {
            // 使用反射获取系统属性
            val c = Class.forName("android.os.SystemProperties")
            val get = c.getMethod("get", String::class.java)
            serial = get.invoke(c, "ro.serialno") as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return serial
    }

    /**
     * 获取应用签名转换后的字符串，包名不存在时返回空字符串
     */
    fun getAppSignature(context: Context): String {
        try {
            val packageInfo = context.packageManager.getPackageInfo(
                context.packageName, PackageManager.GET_SIGNATURES
            )
            val signatures = packageInfo.signatures
            // Only the first signature's bytes are hashed by md5Hex, so the result is a single hex
            // string even when several signatures are present.
            val signature = signatures!![0].toByteArray()
            return signature.md5Hex()
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return ""
        }
    }

    /**
     * 将Drawable转换为Bitmap
     */
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth
        val height = drawable.intrinsicHeight
        val bitmap = Bitmap.createBitmap(
            width,
            height,
            if (drawable.opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
        )
        val canvas = Canvas(bitmap)
        // Setting the bounds to the intrinsic size makes the drawing fill the whole bitmap.
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * 隐藏手机号码中间部分，中间用****替代（支持11位、8位和9位号码）
     *
     * @param phone 原始手机号码
     * @return 隐藏后的手机号码
     */
    fun maskPhoneNumber(phone: String): String {
        if (TextUtils.isEmpty(phone)) {
            return phone
        }
        // The length check counts characters, not digits; if the regex does not match, for example
        // because of a non-digit, the string comes back unchanged. For example, 13812345678
        // becomes 138****5678.
        if (phone.length == 11) {
            return phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        }

        if (phone.length == 8) {
            // For example, 12345678 becomes 12****78.
            return phone.replace("(\\d{2})\\d{4}(\\d{2})".toRegex(), "$1****$2")
        }

        if (phone.length == 9) {
            // The five middle digits become four stars, so 123456789 becomes 12****89, one
            // character shorter than the input.
            return phone.replace("(\\d{2})\\d{5}(\\d{2})".toRegex(), "$1****$2")
        }
        return phone
    }
}
