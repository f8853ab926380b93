/*
 * Gathers helpers for several jobs: JSON parsing into plain types or Response wrappers, and object
 * storage in SharedPreferences through Java serialization and Base64. Others build purchase
 * records from Play Billing purchases, make MD5 and HMAC-SHA1 digests, and build query strings and
 * request parameters. getUserPrefs, encodeHmacSha1 and buildRequestParams read
 * IRuntimeConfig.require(), so they depend on the runtime config being available. putObject and
 * getObject form a pair: a value written by one is read back by the other under the same key in
 * the same prefs file.
 */
package com.dalvatra.voyage.extend

import android.util.Base64
import android.view.View
import com.android.billingclient.api.Purchase
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.net.request.RequestParams
import com.dalvatra.lib.purchase.google.GoogleProductType
import com.dalvatra.lib.util.IOUtils
import com.dalvatra.voyage.enums.BusinessCode
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.model.PurchaseCPRecord
import com.dalvatra.voyage.model.PurchaseRecord
import com.dalvatra.voyage.model.response.Response
import com.dalvatra.voyage.utils.IRuntimeConfig
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.net.URLEncoder

/**
 * 解析为对象
 */
fun <T> String.parseJson(clazz: Class<T>): T {
    return GsonUtils.fromJson(this, clazz)
}

fun <T> String.parseResponse(clazz: Class<T>): Response<T> {
    // Passing the parameterized Response<clazz> type lets Gson build the inner result as clazz
    // instead of a generic map.
    return GsonUtils.fromJson<Response<T>>(
        this, GsonUtils.getType(Response::class.java, clazz)
    )
}

fun View.setVisible(isVisible: Boolean) {
    // GONE rather than INVISIBLE, so a hidden view takes no layout space.
    this.visibility = if (isVisible) View.VISIBLE else View.GONE
}

fun isSuccess(code: Int) = code == BusinessCode.SUCCESS.code

/**
 * 获取对象参数
 */
@Suppress("UNCHECKED_CAST")
fun <T : Any?> SPUtils.getObject(key: String): T? {
    val objectVal: String? = getString(key)
    // A missing key and an empty string are both read as no stored object.
    if (objectVal.isNullOrEmpty()) {
        return null
    }

    var byteArrayInputStream: ByteArrayInputStream? = null
    var objectInputStream: ObjectInputStream? = null
    try {
        val decode = Base64.decode(objectVal.toByteArray(), Base64.DEFAULT)
        byteArrayInputStream = ByteArrayInputStream(decode)
        objectInputStream = ObjectInputStream(byteArrayInputStream)
        return objectInputStream.readObject() as T
    } catch (e: Exception) {
        ILogger.getLogger("VOYAGE")
            .warn("read object value error", e)
    } finally {
        IOUtils.close(byteArrayInputStream)
        IOUtils.close(objectInputStream)
    }
    ILogger.getLogger("VOYAGE")
        .warn("read null object with key: $key")
    return null
}

/**
 * 获取全局配置
 */
fun getGlobalPrefs(): SPUtils {
    return SPUtils.getInstance("universalConfig")
}

fun Purchase.toPurchaseRecord(): PurchaseRecord? {
    var obfuscatedProfileId: String? = accountIdentifiers?.obfuscatedProfileId
    // A purchase whose account identifiers have no profile id, or an empty one, yields no record.
    if (obfuscatedProfileId.isNullOrEmpty()) {
        return null
    } else {
        return PurchaseRecord.parse(obfuscatedProfileId)
    }
}

fun fromCode(code: Int): LoginType {
    // Throws NoSuchElementException when no LoginType has this type; if several share it, the
    // first in declaration order is returned.
    return LoginType.values().filter { it.type == code }.first()
}

fun getUserPrefs(): SPUtils {
    // The prefs file is named after the current openId, so each user's values are stored apart.
    return SPUtils.getInstance(IRuntimeConfig.require().openId)
}

/**
 * 保存对象
 */
fun <T : Any?> SPUtils.putObject(key: String, value: T) {
    var byteArrayOutputStream: ByteArrayOutputStream? = null
    var objectOutputStream: ObjectOutputStream? = null
    try {
        byteArrayOutputStream = ByteArrayOutputStream()
        objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
        // value must be Serializable; otherwise writeObject throws NotSerializableException, an
        // IOException, which is logged, and nothing is stored.
        objectOutputStream.writeObject(value)
        // Uses the same DEFAULT flags that getObject decodes with.
        val objectVal = Base64.encodeToString(
            byteArrayOutputStream.toByteArray(), Base64.DEFAULT
        )
        put(key, objectVal)
    } catch (e: IOException) {
        ILogger.getLogger("VOYAGE")
            .warn("save object value with key: $key error", e)
    } finally {
        IOUtils.close(byteArrayOutputStream)
        IOUtils.close(objectOutputStream)
    }
}

fun String.md5Hex(isUpperCase: Boolean = false): String {
    // toByteArray() encodes as UTF-8. The 16-byte digest becomes 32 hex characters, lowercase
    // unless isUpperCase is set.
    return ConvertUtils.bytes2HexString(EncryptUtils.encryptMD5(this.toByteArray()),isUpperCase)
}

fun ByteArray.md5Hex(isUpperCase: Boolean = false): String {
    return ConvertUtils.bytes2HexString(EncryptUtils.encryptMD5(this),isUpperCase)
}

fun String.encodeHmacSha1():String {
    // Keyed with the app key from the runtime config.
    val encryptHmacSHA1 = EncryptUtils.encryptHmacSHA1(
        toByteArray(),
        IRuntimeConfig.require().appKey.toByteArray()
    )
    // NO_WRAP keeps the result on one line, and URL-encoding escapes the +, / and = that Base64
    // output can contain.
    return URLEncoder.encode(Base64.encodeToString(encryptHmacSHA1, Base64.NO_WRAP),"utf-8")
}

fun Map<String, *>.toQueryString(): String {
    var string: String = ""
    // Keys and values are not URL-encoded, and a null value becomes the text null. Example: a=1,
    // b=2 builds "&a=1&b=2".
    for (entry in entries) {
        string += "&${entry.key}=${entry.value}"
    }
    // drop the leading "&"
    return if (string.isEmpty()) string else string.substring(1)
}

fun buildRequestParams(): RequestParams {
    val params = RequestParams()
    params.put("aaid", IRuntimeConfig.require().aaid)
    params.put("androidId", IRuntimeConfig.require().androidId)
    return params
}

fun Int.toProductType():GoogleProductType {
    return when(this) {
        // Both 0 and 1 map to CONSUME; any other value throws.
        0,1 -> GoogleProductType.CONSUME
        else -> throw IllegalArgumentException("unknow product type: $this")
    }

}

fun Purchase.toPurchaseCPRecord(): PurchaseCPRecord? {
    // Reads the account id, whereas toPurchaseRecord reads the profile id; a missing or empty
    // value gives null.
    var obfuscatedAccountId: String? = accountIdentifiers?.obfuscatedAccountId
    if (obfuscatedAccountId.isNullOrEmpty()) {
        return null
    } else {
        return PurchaseCPRecord.parse(obfuscatedAccountId)
    }
}
