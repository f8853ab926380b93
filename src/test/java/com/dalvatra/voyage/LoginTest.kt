/*
 * Drives the SDK's login flows against the test server. These are guest login, the folder picker
 * that keeps the guest id, auto login from a stored session, account closing and continued login,
 * logout, the repeating anti-addiction report and role upload. Most steps go through answer, which
 * hands a callback to the api and returns its JSON. Flows that start activities use Answers and
 * await instead, while the test plays the picker with Robolectric. Where the SDK must start an
 * activity, a plain Activity is set up first so one is on top.
 */
package com.dalvatra.voyage

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import com.dalvatra.lib.util.view.ITransparentActivity
import com.dalvatra.voyage.business.AntiAddictionBusiness
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.enums.SDKStatus
import com.dalvatra.voyage.enums.UploadRoleType
import com.dalvatra.voyage.model.LoginRes
import com.dalvatra.voyage.model.request.GameRoleInfoParam
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.utils.IRuntimeConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

class LoginTest : SdkTestBase() {

    /**
     * Logins answer their account in "result", with openId, token and register.
     */
    private fun login(json: org.json.JSONObject) = json.getJSONObject("result")

    @Test
    fun guestLoginKeepsTheAccountOfTheSameUniqueId() {
        initSdk()
        val first = login(guestLogin())
        // register is true only on the account's first login; after logout, the same unique id
        // logs into the same openId with register false.
        assertTrue(first.getBoolean("register"))
        assertEquals(SDKStatus.LOGINED, IRuntimeConfig.require().sdkStatus)
        assertEquals(first.getString("openId"), IRuntimeConfig.require().openId)

        answer { api.logout(it) }
        val again = login(guestLogin())
        assertEquals(first.getString("openId"), again.getString("openId"))
        assertFalse(again.getBoolean("register"))
    }

    @Test
    fun guestLoginWithPersistedIdFallsBackToTheUuidWhenThePickerIsClosed() {
        initSdk()
        // The test then reads the activity the SDK started, builds it, and answers the picker that
        // it launched for a result.
        Robolectric.buildActivity(Activity::class.java).setup()
        val answers = Answers()
        api.guestLogin(answers)
        // The SDK's activity is started from the main thread, so await idles until it shows up.
        val started = await { shadowOf(app).nextStartedActivity }
        val host = Robolectric.buildActivity(ITransparentActivity::class.java, started).setup().get()
        val picker = shadowOf(host).nextStartedActivityForResult
        // Cancelling the picker still lets the login finish with 0, keeping the uuid as the unique
        // id.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
        assertEquals(0, await { answers.all.firstOrNull() }.getInt("code"))
        assertEquals(IRuntimeConfig.require().uuid, IRuntimeConfig.require().uniqueId)
    }

    @Test
    fun guestIdKeptInThePickedFolderOutlivesAReinstall() {
        // Registered under the authority that the tree URI names, so the SDK's writes reach
        // FolderProvider.folder.
        Robolectric.setupContentProvider(FolderProvider::class.java, FolderProvider.AUTHORITY)
        initSdk()
        Robolectric.buildActivity(Activity::class.java).setup()
        val answers = Answers()
        api.guestLogin(answers)
        val host = Robolectric.buildActivity(ITransparentActivity::class.java, await { shadowOf(app).nextStartedActivity }).setup().get()
        val picker = shadowOf(host).nextStartedActivityForResult
        // Returning the tree URI stores the unique id in voyage_unique_id.vui inside the folder.
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(FolderProvider.tree))
        val openId = await { answers.all.firstOrNull() }.getJSONObject("result").getString("openId")
        val uniqueId = IRuntimeConfig.require().uniqueId
        assertEquals(uniqueId, File(FolderProvider.folder, "voyage_unique_id.vui").readText())

        // Reinstalled on another android id: the stored settings are gone, the folder grant is not.
        freshProcess()
        // Under a new android id, getting the same openId and unique id shows that both came back
        // from the file in the picked folder.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0a1b2c3d4e5f6a7b")
        api.onApplicationCreate(app)
        initSdk()
        assertEquals(openId, login(answer { api.guestLogin(it) }).getString("openId"))
        assertEquals(uniqueId, IRuntimeConfig.require().uniqueId)
    }

    @Test
    fun loginsNeedInitAndNoSession() {
        // Before init, any login is -1001; once logged in, both guest and auto login are -2004.
        assertEquals(-1001, guestLogin().getInt("code"))
        initSdk()
        guestLogin()
        assertEquals(-2004, guestLogin().getInt("code"))
        assertEquals(-2004, answer { api.autoLogin(it) }.getInt("code"))
    }

    @Test
    fun autoLoginReadsTheStoredLoginAfterARestart() {
        initSdk()
        val openId = login(guestLogin()).getString("openId")
        // The token is still set after restart, and autoLogin answers the same openId with it.
        restart()
        assertNotEquals("", IRuntimeConfig.require().token)
        val auto = answer { api.autoLogin(it) }
        assertEquals(0, auto.getInt("code"))
        assertEquals(openId, login(auto).getString("openId"))
        assertEquals(SDKStatus.LOGINED, IRuntimeConfig.require().sdkStatus)
    }

    @Test
    fun autoLoginWithoutOrWithARefusedToken() {
        initSdk()
        // With no stored login, autoLogin is answered -2007.
        assertEquals(-2007, answer { api.autoLogin(it) }.getInt("code"))

        IRuntimeConfig.require().loginType = LoginType.GUEST.type
        // A login type plus a token the server refuses gives 401, and the token is dropped from
        // the request headers.
        IRuntimeConfig.require().loginRes = LoginRes("someone", "revoked-token")
        assertEquals(401, answer { api.autoLogin(it) }.getInt("code"))
        assertFalse(HttpHolder.instance.headerInterceptor.getHeaderJson().contains("revoked-token"))
    }

    @Test
    fun closingAccountAsksToContinueAndContinueLoginLogsIn() {
        initSdk()
        val openId = login(guestLogin()).getString("openId")
        // The waiting days passed in come back in the check's result.
        val check = answer { api.closeAccountCheck(7, it) }
        assertEquals(7, check.getJSONObject("result").getInt("waitingDays"))
        // Confirming ends the session, so the status falls back to INITIALIZED.
        assertEquals(0, answer { api.closeAccountComplete(true, it) }.getInt("code"))
        assertEquals(SDKStatus.INITIALIZED, IRuntimeConfig.require().sdkStatus)

        val answers = Answers()
        // Logging in again while the account is closing is answered 30037 with a traceId.
        // continueLogin with that traceId completes the login to the same openId.
        api.guestLogin(false, answers)
        val closing = await { answers.all.firstOrNull() }
        assertEquals(30037, closing.getInt("code"))
        assertTrue(closing.getString("message").contains("<"))
        assertFalse(answers.messages.single().contains("<"))
        val resumed = answer { api.continueLogin(closing.getString("traceId"), it) }
        assertEquals(0, resumed.getInt("code"))
        assertEquals(openId, login(resumed).getString("openId"))
    }

    @Test
    fun closeAccountCompleteWithoutConfirmKeepsTheSession() {
        initSdk()
        guestLogin()
        answer { api.closeAccountCheck(7, it) }
        // Without confirmation, the session and the LOGINED status stay.
        assertEquals(0, answer { api.closeAccountComplete(false, it) }.getInt("code"))
        assertEquals(SDKStatus.LOGINED, IRuntimeConfig.require().sdkStatus)
    }

    @Test
    fun logoutClearsTheSessionAndStopsAntiAddiction() {
        initSdk()
        val before = server.requests().size
        val token = login(guestLogin()).getString("token")
        // The first anti-addiction report after login shows the timer running before logout.
        awaitRequest("client/antiAddiction/active", before)
        val from = server.requests().size
        assertEquals(0, answer { api.logout(it) }.getInt("code"))
        assertEquals(SDKStatus.INITIALIZED, IRuntimeConfig.require().sdkStatus)
        assertFalse(HttpHolder.instance.headerInterceptor.getHeaderJson().contains(token))
        // Idling two minutes of main-looper time covers two 60-second intervals, so a timer left
        // running would have posted again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        assertTrue(requests("client/antiAddiction/active", from).isEmpty())
        // A second logout finds no session and is answered -1002.
        assertEquals(-1002, answer { api.logout(it) }.getInt("code"))
    }

    @Test
    fun antiAddictionReportsAfterLoginAndEveryInterval() {
        initSdk()
        val from = server.requests().size
        // Read before login; the first report carries this count and the next one count + 1.
        val count = AntiAddictionBusiness.getCount()
        val openId = login(guestLogin()).getString("openId")
        awaitRequest("client/antiAddiction/active", from, "openId=$openId", "interval=60", "count=$count")
        // Waits for the counter to advance after the first report, so the 60 seconds idled below
        // start after it.
        await { if (AntiAddictionBusiness.getCount() == count + 1) true else null }
        // One 60-second interval on the main looper triggers the next report.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        awaitRequest("client/antiAddiction/active", from, "openId=$openId", "count=${count + 1}")
    }

    @Test
    fun roleUploadPostsTheRoleAndLogsCreateRole() {
        // The ext value null is posted as an empty string, as checked in the roleInfo request.
        val role = GameRoleInfoParam("s1", "Server 1", "r-9", "Knight", 3, ext = mapOf("guild" to null))
        initSdk()
        // Role upload before login is -1002.
        assertEquals(-1002, answer { api.uploadGameRoleInfo(role, UploadRoleType.CREATE, it) }.getInt("code"))
        guestLogin()
        val from = server.requests().size
        val json = answer { api.uploadGameRoleInfo(role, UploadRoleType.CREATE, it) }
        assertEquals(0, json.getInt("code"))
        assertTrue(json.getBoolean("result"))
        val posted = requests("client/data/roleInfo", from).single()
        // CREATE sends createRole=true, and an "af_create_charactar" event is logged.
        assertTrue(posted.contains("roleId=r-9") && posted.contains("createRole=true") && posted.contains("\"guild\":\"\""))
        assertTrue(ShadowLog.getLogsForTag("AppsflyerEventBusiness").any { it.msg.contains("af_create_charactar") })
    }

    @Test
    fun onlyUploadEventsArePosted() {
        initSdk()
        val from = server.requests().size
        guestLogin()
        // After login, event 122 is posted, and no data request carries event 10000024.
        awaitRequest("client/data", from, "eventId=122,")
        assertTrue(requests("client/data", from).none { it.contains("eventId=10000024") })
    }
}
