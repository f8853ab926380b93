/*
 * Builds and stores device identifiers and serializes them for web pages. saveID chooses the uuid
 * from an advertising id, the Android id or a random UUID and writes the results into
 * IRuntimeConfig. getWebRequestParams later reads those values back into a JSON object.
 */
package com.dalvatra.voyage.utils

import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.RegexUtils
import com.dalvatra.voyage.extend.md5Hex
import com.dalvatra.voyage.net.HttpHolder
import java.util.UUID

object ParamsUtils {

    fun isOaidValid(oaid: String?): Boolean {
        val notEmpty = !TextUtils.isEmpty(oaid)
        // An id counts as valid when it is non-empty and not made only of '0', ',' and '-'
        // characters, so an all-zero id such as "0000-0000" is rejected.
        return !RegexUtils.isMatch(oaidRegex, oaid) and notEmpty
    }

    fun createNewUniqueId(): String = UUID.randomUUID().toString().md5Hex()

    private fun createUUID(): String {
        val androidId = IRuntimeConfig.require().androidId
        val uuid = if (isOaidValid(androidId)) {
            // A name-based UUID gives the same value for the same Android id on every run.
            UUID.nameUUIDFromBytes(androidId.toByteArray()).toString()
        } else {
            UUID.randomUUID().toString()
        }
        return uuid.md5Hex()
    }

    fun saveID(gaid: String?) {
        var aaidMd5 = ""
        if (isOaidValid(gaid)) {
            // 该字段在这里先进行md5生成
            aaidMd5 = gaid!!.md5Hex()
        }

        // uuid每次都.生成，依次生成优先级为 AAID>androidid>uuid
        var uuidMd5 = ""
        if (IRuntimeConfig.require().androidId.isNotEmpty()) {
            uuidMd5 = IRuntimeConfig.require().androidId.md5Hex()
        }
        // Priority is the advertising id's MD5, then the Android id's MD5, then createUUID.
        // aaidMd5 is cleared when the given id is invalid, replacing any earlier value.
        if (aaidMd5.isNotEmpty()) {
            uuidMd5 = aaidMd5
        } else if (uuidMd5.isEmpty()) {
            uuidMd5 = createUUID()
        }
        IRuntimeConfig.require().uuid = uuidMd5
        IRuntimeConfig.require().aaidMd5 = aaidMd5
    }

    fun getWebRequestParams(): String {
        val aaidMd5 = IRuntimeConfig.require().aaidMd5
        val token = IRuntimeConfig.require().token
        val uuid = IRuntimeConfig.require().uuid
        val uniqueId = IRuntimeConfig.require().uniqueId

        val map = HashMap<String, String?>()
        map["aaidMD5"] = aaidMd5
        map["token"] = token
        map["openId"] = IRuntimeConfig.require().openId
        map["uuid"] = uuid
        map["uniqueId"] = uniqueId
        return GsonUtils.toJson(map)
    }

    fun getWebRequestHeaderParamsString(): String {
        val headerInterceptor = HttpHolder.getInstance().headerInterceptor
        return headerInterceptor.getHeaderJson()
    }

    private const val oaidRegex = "^[0,-]*$"
}
