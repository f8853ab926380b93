/*
 * Checks the SDK's application setup and its init against the test server from SdkTestBase.
 * Covered are parameter and state checks answered with error codes, device registration and the
 * stored server config, the advertising id and uuid, and the global callback. Each test drives the
 * api through answer or initSdk, which return the callback's JSON. Each test then checks the
 * server's recorded requests from an index taken before the call, so earlier traffic isn't
 * counted.
 */
package com.dalvatra.voyage

import android.content.Context
import android.content.pm.Signature
import com.dalvatra.lib.log.ILogger
import com.dalvatra.lib.log.LogFileAppender
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.extend.md5Hex
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.utils.IRuntimeConfig
import com.dalvatra.voyage.utils.ParamsUtils
import org.apache.log4j.FileAppender
import org.apache.log4j.Logger
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock
import java.io.File
import java.time.Duration

class InitTest : SdkTestBase() {

    @Test
    fun initWithoutAppIdIsRefusedWithTheResourceMessage() {
        api.onApplicationCreate(app)
        val json = answer { api.init("", "key", true, it) }
        assertEquals(-4002, json.getInt("code"))
        assertEquals("Invalid parameter", json.getString("message"))
    }

    @Test
    fun applicationCreateSetsUpLoggerAndAppsFlyerKey() {
        // Asserted before the test calls anything, so the logger must already be configured when
        // the test body starts.
        assertTrue(ILogger.isConfigured())
        ILogger.getLogger("VOYAGE").info("application created")
        // Flushed first so the line is in the file when it is read.
        ILogger.forceFlushToFile()
        // The file comes from the root logger's appender registered under LogFileAppender.NAME.
        val file = File((Logger.getRootLogger().getAppender(LogFileAppender.NAME) as FileAppender).file)
        assertTrue(file.path.endsWith("/log4j/voyage-log"))
        assertTrue(file.readText().contains("application created"))
        assertEquals("example-appsflyer-key", IRuntimeConfig.require().appsflyerKey)
    }

    @Test
    fun initRegistersTheDeviceAndStoresTheServerConfig() {
        // Requests before this index belong to earlier steps and are skipped by requests and
        // awaitRequest.
        val from = server.requests().size
        assertEquals(0, initSdk().getInt("code"))
        val config = IRuntimeConfig.require()
        assertEquals(SDKStatus.INITIALIZED, config.sdkStatus)
        assertEquals(60, config.systemConfig.antiAddictionInterval)
        assertEquals("2004817365", config.systemConfig.lineConfig!!.channelId)
        // Exactly one init request, carrying the app's package name.
        assertTrue(requests("client/init/android", from).single().contains("packageName=com.nortenex.heroestdmaze.en"))
        assertEquals(1, requests("client/security/activate", from).size)
        // The device's advertising id is the aaid, and the uuid its md5; the same after a restart.
        val aaid = api.aaid
        assertTrue(ParamsUtils.isOaidValid(aaid))
        // The uuid is the md5 hex of the aaid, and it is part of the header JSON that the
        // interceptor builds.
        assertEquals(aaid.md5Hex(), config.uuid)
        assertTrue(HttpHolder.instance.headerInterceptor.getHeaderJson().contains(config.uuid))
        assertEquals(androidId, api.androidID)
        assertEquals("none", api.channel)
        // The trailing comma in "eventId=11," keeps longer ids such as 110 from matching.
        awaitRequest("client/data", from, "eventId=11,", "aaid=$aaid")
        restart()
        // After restart, the aaid is read back unchanged.
        assertEquals(aaid, api.aaid)
    }

    @Test
    fun limitedAdTrackingIsReportedAndTheUuidComesFromTheAndroidId() {
        // Written with commit, which is synchronous, so the flag is in place before init reads it.
        app.getSharedPreferences("ads_identifier", Context.MODE_PRIVATE).edit().putBoolean("limit_ad_tracking", true).commit()
        val from = server.requests().size
        assertEquals(0, initSdk().getInt("code"))
        // With the limit set, the aaid is empty, the uuid is the md5 of the android id, and event
        // 20 is posted instead of 11.
        assertEquals("", api.aaid)
        assertEquals(androidId.md5Hex(), IRuntimeConfig.require().uuid)
        awaitRequest("client/data", from, "eventId=20,")
    }

    @Test
    fun initRefusesADuplicateAndAMissingAppsFlyerKey() {
        initSdk()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        // A second init after a successful one is answered -1000.
        assertEquals(-1000, answer { api.init("heroes-td-maze", "test-app-key", false, it) }.getInt("code"))

        freshProcess()
        // Emptying appsflyerKey in the runtime config before init gives -1003.
        IRuntimeConfig.require().appsflyerKey = ""
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertEquals(-1003, answer { api.init("heroes-td-maze", "test-app-key", false, it) }.getInt("code"))
    }

    @Test
    fun aRefusalFromTheServerLeavesInitToRetry() {
        val packageInfo = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        val registered = packageInfo.signatures
        // With the signatures replaced, the server refuses init with -500 and the status stays
        // UNINITIALIZED. The same process can then init again once the registered signatures are
        // back.
        packageInfo.signatures = arrayOf(Signature("3082011c30820104a0030201"))
        assertEquals(-500, initSdk().getInt("code"))
        assertEquals(SDKStatus.UNINITIALIZED, IRuntimeConfig.require().sdkStatus)

        packageInfo.signatures = registered
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertEquals(0, initSdk().getInt("code"))
    }

    @Test
    fun globalCallbackNeedsInitAndThenReceivesGlobalAnswers() {
        // Registering before init is answered -1001 through the callback passed in.
        assertEquals(-1001, answer { api.registerGlobalCallback(it) }.getInt("code"))
        initSdk()
        val global = Answers()
        api.registerGlobalCallback(global)
        api.globalCallback(7, "purchase arrived")
        // Delivery is asynchronous, so the test waits for the first answer, which carries the code
        // 7 given to globalCallback.
        assertEquals(7, await { global.all.firstOrNull() }.getInt("code"))
    }

    @Test
    fun startAppsFlyerSetsTheCustomerAndLogsInstall() {
        // After init, startAppsFlyer sets the customer user id and the install event is logged;
        // both are checked in Robolectric's captured log.
        initSdk()
        api.startAppsFlyer("player-42")
        assertTrue(ShadowLog.getLogsForTag("AppsFlyerStandIn").any { it.msg.contains("customer user id: player-42") })
        assertTrue(ShadowLog.getLogsForTag("AppsflyerEventBusiness").any { it.msg == "logEvent af_install success" })
    }
}
