/*
 * Holds process-wide SDK configuration in one lazily created instance, reached through require().
 * Most var properties are observable delegates that start from the global SPUtils store and write
 * each new value back under a fixed key, so an assignment is persisted at once and survives
 * restarts. The login result drives the derived openId, token and register values. requireAccount
 * hands out a per-account SPUtils store named after the current openId.
 */
package com.dalvatra.voyage.utils

import com.blankj.utilcode.util.SPUtils
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.extend.getGlobalPrefs
import com.dalvatra.voyage.extend.getObject
import com.dalvatra.voyage.extend.putObject
import com.dalvatra.voyage.model.LoginRes
import com.dalvatra.voyage.model.SystemConfigRes
import kotlin.properties.Delegates

class IRuntimeConfig private constructor() {
    lateinit var domain: String

    lateinit var appId: String

    lateinit var channel: String

    lateinit var appKey: String

    val globalSP: SPUtils = getGlobalPrefs()

    /**
     * Assigning null also goes through putObject; the initial value is read only once, when the
     * instance is built.
     */
    var loginRes: LoginRes? by Delegates.observable(globalSP.getObject<LoginRes>("BoomLoginRes")) { _, _, newValue ->
        globalSP.putObject("BoomLoginRes", newValue)
    }

    /**
     * Holds -1 until a login type has been stored.
     */
    var loginType: Int by Delegates.observable(globalSP.getInt("loginType", -1)) { _, _, newValue ->
        globalSP.put("loginType", newValue)
    }

    var sandbox: Boolean = false

    var sdkStatus: SDKStatus = SDKStatus.UNINITIALIZED

    var systemConfig: SystemConfigRes by Delegates.observable(initSystemConfig()) { _, _, newValue ->
        globalSP.putObject("systemConfigRes", newValue)
    }

    var aaid: String by Delegates.observable<String>(globalSP.getString("aaid", "")) { _, _, newValue ->
        globalSP.put("aaid", newValue)
    }

    var aaidMd5: String by Delegates.observable<String>(globalSP.getString("aaidMD5", "")) { _, _, newValue ->
        globalSP.put("aaidMD5", newValue)
    }

    var uuid: String by Delegates.observable<String>(globalSP.getString("uuid", "")) { _, _, newValue ->
        globalSP.put("uuid", newValue)
    }

    /**
     * "" until a unique id has been saved.
     */
    var uniqueId: String by Delegates.observable<String>(globalSP.getString("uniqueId", "")) { _, _, newValue ->
        globalSP.put("uniqueId", newValue)
    }

    var androidId: String by Delegates.observable<String>(globalSP.getString("androidId", "")) { _, _, newValue ->
        globalSP.put("androidId", newValue)
    }

    var externalDocumentSelected: Boolean by Delegates.observable(globalSP.getBoolean("external-document-key", false)) { _, _, newValue ->
        globalSP.put("external-document-key", newValue)
    }

    var appsflyerKey: String = ""

    /**
     * True only in the LOGINED status; sdkStatus and sandbox are not persisted, so they return to
     * their defaults on each new instance.
     */
    val accountLogin: Boolean
        get() = sdkStatus === SDKStatus.LOGINED

    val openId: String
        get() = loginRes?.openId ?: ""

    val token: String
        get() = loginRes?.token ?: ""

    fun isRegister(): Boolean {
        return loginRes?.register ?: false
    }

    private fun initSystemConfig(): SystemConfigRes {
        return globalSP.getObject<SystemConfigRes>("systemConfigRes") ?: SystemConfigRes()
    }

    internal fun clearAccountConfig() {
        accountInstance = null
    }

    // Account Instance
    private var accountInstance: AccountConfig? = null

    internal fun requireAccount(): AccountConfig {
        // Rebuilds the cached account config when none exists or when openId has changed, for
        // example after logging in as another user, so the returned store always matches the
        // current login.
        if (accountInstance == null || accountInstance?.openId != openId) {
            accountInstance = AccountConfig(openId)
        }
        return accountInstance!!
    }

    inner class AccountConfig(val openId: String) {
        val accountSP: SPUtils = SPUtils.getInstance(openId)
    }

    companion object {
        /**
         * The getter creates the instance on first read, so require() never gets null; both
         * companion accessors are synchronized on the companion object.
         */
        private var instance: IRuntimeConfig? = null
            get() {
                if (field == null) {
                    field = IRuntimeConfig()
                }
                return field
            }

        @Synchronized
        fun require(): IRuntimeConfig {
            return instance!!
        }

        @Synchronized
        fun requireAccount(): AccountConfig {
            return require().requireAccount()
        }
    }
}
