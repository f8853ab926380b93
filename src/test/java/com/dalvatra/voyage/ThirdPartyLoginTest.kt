/*
 * Drives each third-party login and guest binding of the SDK end to end. A test starts a login
 * with the game activity, signIn answers the sign-in screen the SDK opened with a result Intent,
 * and answer waits for the SDK's JSON reply. Each outcome is checked three ways: the reply's code
 * and openId, the runtime config the SDK keeps, and the shared backend's request log, counted from
 * an index taken before the call. Provider sessions and sign-in clients live as long as the
 * process, so signedOutEverywhere resets them after every test.
 */
package com.dalvatra.voyage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcel
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.lib.authentication.facebook.MetaAuthenticationClient
import com.dalvatra.lib.authentication.google.GoogleClient
import com.dalvatra.lib.authentication.google.GoogleOneKeyClient
import com.dalvatra.lib.authentication.line.LineAuthenticationClient
import com.dalvatra.lib.util.view.ITransparentActivity
import com.dalvatra.voyage.enums.LoginType
import com.dalvatra.voyage.utils.IRuntimeConfig
import com.facebook.login.LoginManager
import com.google.android.gms.common.api.Status
import com.linecorp.linesdk.internal.AccessTokenCache
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

class ThirdPartyLoginTest : SdkTestBase() {
    private lateinit var game: Activity
    /**
     * This is a getter, so each read asks IRuntimeConfig again; the base class resets that
     * instance after every test.
     */
    private val config get() = IRuntimeConfig.require()
    /**
     * The four login calls share one shape, so tests that expect the same code from all of them
     * loop over this list; bindings does the same for guest binding.
     */
    private val logins: List<(Context, IJsonCallback) -> Unit> =
        listOf(api::googleLogin, api::googleLoginLegacy, api::facebookLogin, api::lineLogin)
    private val bindings: List<(Context, IJsonCallback) -> Unit> =
        listOf(api::guestBoundGoogle, api::guestBoundGoogleLegacy, api::guestBoundFacebook, api::guestBoundLine)

    @Before
    fun gameOnTop() {
        // setup takes the activity to resumed, so the SDK has a live screen to open its sign-in
        // activity over.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun signedOutEverywhere() {
        // The sign-in clients and the providers' sessions live as long as the process.
        listOf(GoogleClient::class.java to "client", GoogleOneKeyClient::class.java to "signInClient",
            LineAuthenticationClient::class.java to "apiClient").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        MetaAuthenticationClient.currentResult = null
        // Without logOut, an active Facebook session from one test would let a later facebookLogin
        // answer without a screen, and signIn would wait for nothing.
        LoginManager.getInstance().logOut()
        AccessTokenCache.clear(LINE_CHANNEL)
    }

    /** Plays the sign-in screen the SDK opened over the game: answers it with [data] (null: closed). */
    private fun signIn(data: Intent?) {
        // The SDK may start its screen only once the main looper runs, so this waits; with no
        // started activity within ten seconds the test fails.
        val started = await { shadowOf(app).nextStartedActivity }
        assertEquals(ITransparentActivity::class.java.name, started.component?.className)
        // Building the screen from the started Intent and running setup lets it open the
        // provider's own screen, which is answered below.
        val screen = shadowOf(Robolectric.buildActivity(ITransparentActivity::class.java, started).setup().get())
        val resultCode = if (data == null) Activity.RESULT_CANCELED else Activity.RESULT_OK
        // One-tap opens its screen through an IntentSender, the others start an Intent for a result.
        val oneTap = screen.lastIntentSenderRequest
        if (oneTap != null) {
            screen.callOnActivityResult(oneTap.requestCode, resultCode, data)
        } else {
            screen.receiveResult(screen.nextStartedActivityForResult.intent, resultCode, data)
        }
        // Clearing the started activities keeps this screen from being seen by the next signIn or
        // by the checks that no screen opened.
        shadowOf(app).clearNextStartedActivities()
    }

    /** Signs in through [login], answering its screen with a fresh token under [extra]: the token logs in. */
    private fun assertSignInLogsIn(login: (Context, IJsonCallback) -> Unit, extra: String, provider: String, type: LoginType) {
        initSdk()
        // Log lines before this index belong to earlier steps, so the lookups below see only this
        // login's requests.
        val from = server.requests().size
        val providerToken = fresh(provider)
        // signIn runs inside the call, after login has started the screen; answer then waits for
        // the callback's first reply.
        val json = answer { login(game, it); signIn(token(extra, providerToken)) }
        assertEquals(0, json.code())
        assertEquals(config.openId, json.openId())
        assertEquals(type.type, config.loginType)
        assertTrue(requests("client/security/login/$provider", from).single().contains("token=$providerToken"))
    }

    private fun token(extra: String, value: String) = Intent().putExtra(extra, value)

    /**
     * Gives a new token each time, such as google-<uuid>; googleOneTap expects register to be true
     * for it.
     */
    private fun fresh(provider: String) = "$provider-${UUID.randomUUID()}"

    /** The event ids posted to client/data since request [from]. */
    private fun events(from: Int) = requests("client/data", from).mapNotNull {
        Regex("eventId=(\\d+)").find(it)?.groupValues?.get(1)?.toInt()
    }

    /**
     * Passes once every id has been posted, in any order and among other events.
     */
    private fun awaitEvents(from: Int, vararg ids: Int) = await { events(from).takeIf { it.containsAll(ids.toList()) } }

    private fun logout() = assertEquals(0, answer { api.logout(it) }.getInt("code"))

    private fun JSONObject.code() = getInt("code")

    private fun JSONObject.openId() = getJSONObject("result").getString("openId")

    @Test
    fun googleOneTapLogsInWithTheIdToken() {
        initSdk()
        val from = server.requests().size
        val idToken = fresh("google")
        val json = answer { api.googleLogin(game, it); signIn(token("id_token", idToken)) }
        assertEquals(0, json.code())
        assertTrue(json.getJSONObject("result").getBoolean("register"))
        assertEquals(config.openId, json.openId())
        assertTrue(config.accountLogin)
        assertEquals(LoginType.GOOGLE.type, config.loginType)
        assertTrue(requests("client/security/login/google", from).single().contains("token=$idToken"))
        // author success, then registration
        awaitEvents(from, 111, 122)
    }

    @Test
    fun googleOneTapWithoutAnIdTokenLogsNobodyIn() {
        initSdk()
        val from = server.requests().size
        // A result with a password credential but no id_token answers -2014.
        val password = token("password", "secret").putExtra("id", "player@example.com")
        assertEquals(-2014, answer { api.googleLogin(game, it); signIn(password) }.code())
        assertEquals(-603, answer { api.googleLogin(game, it); signIn(token("id", "player@example.com")) }.code())
        // The status extra carries a Status written to Parcel bytes; the reply's code is that
        // status's code, 7 here.
        val status = Parcel.obtain().run {
            Status(7, "network error").writeToParcel(this, 0)
            marshall().also { recycle() }
        }
        assertEquals(7, answer { api.googleLogin(game, it); signIn(Intent().putExtra("status", status)) }.code())
        assertFalse(config.accountLogin)
        assertTrue(requests("client/security/login/google", from).isEmpty())
    }

    @Test
    fun googleLegacyLogsInWithTheAccountIdToken() =
        assertSignInLogsIn(api::googleLoginLegacy, "id_token", "google", LoginType.GOOGLE)

    @Test
    fun facebookLogsInWithTheAccessToken() =
        assertSignInLogsIn(api::facebookLogin, "access_token", "facebook", LoginType.FACEBOOK)

    @Test
    fun facebookLogsInAgainWithoutASignInScreenWhileItsSessionIsActive() {
        initSdk()
        val first = answer { api.facebookLogin(game, it); signIn(token("access_token", fresh("facebook"))) }
        logout()
        // No signIn is played here: only the SDK logged out, so the Facebook session from the
        // first login is still active.
        val again = answer { api.facebookLogin(game, it) }
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(0, again.code())
        assertEquals(first.openId(), again.openId())
        assertTrue(config.accountLogin)
    }

    @Test
    fun lineLogsInWithTheAccessToken() =
        assertSignInLogsIn(api::lineLogin, "access_token", "line", LoginType.LINE)

    @Test
    fun closedSignInScreensAnswerEachProvidersCancel() {
        initSdk()
        val from = server.requests().size
        // Each provider answers a closed screen with its own code: 16 for one-tap, 12501 for the
        // legacy Google sign-in, -702 for Facebook and -801 for LINE.
        assertEquals(16, answer { api.googleLogin(game, it); signIn(null) }.code())
        assertEquals(12501, answer { api.googleLoginLegacy(game, it); signIn(null) }.code())
        assertEquals(-702, answer { api.facebookLogin(game, it); signIn(null) }.code())
        assertEquals(-801, answer { api.lineLogin(game, it); signIn(null) }.code())
        assertFalse(config.accountLogin)
        // author failed, once a provider
        await { events(from).filter { it == 110 }.takeIf { it.size == 4 } }
    }

    @Test
    fun loginsNeedAnInitializedSdkWithNobodyLoggedIn() {
        // Before initSdk every login answers -1001 at once, so no signIn is played.
        logins.forEach { login -> assertEquals(-1001, answer { login(game, it) }.code()) }
        initSdk()
        answer { api.lineLogin(game, it); signIn(token("access_token", fresh("line"))) }
        logins.forEach { login -> assertEquals(-2004, answer { login(game, it) }.code()) }
    }

    @Test
    fun providersWithoutConfigAnswerThirdAuthorConfigEmpty() {
        val names = listOf("googleConfig", "facebookConfig", "lineConfig")
        // putConfig returns the value it replaced, which finally puts back; the server is shared
        // by all tests through a companion object.
        val saved = names.map { server.putConfig(it, null) }
        try {
            initSdk()
            logins.forEach { login -> assertEquals(-2013, answer { login(game, it) }.code()) }
            guestLogin()
            bindings.forEach { bind -> assertEquals(-2013, answer { bind(game, it) }.code()) }
        } finally {
            names.zip(saved).forEach { (name, value) -> server.putConfig(name, value) }
        }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun guestBindsGoogleAndLaterGuestLoginsMakeANewGuest() {
        initSdk()
        val guest = guestLogin().openId()
        val guestId = config.uniqueId
        val from = server.requests().size
        val idToken = fresh("google")
        assertEquals(0, answer { api.guestBoundGoogle(game, it); signIn(token("id_token", idToken)) }.code())
        // The binding request carries both the provider token and the guest's uniqueId.
        assertTrue(requests("client/security/guest/bound/google", from).single()
            .let { it.contains("token=$idToken") && it.contains("uniqueId=$guestId") })
        assertEquals(LoginType.GOOGLE.type, config.loginType)
        assertNotEquals(guestId, config.uniqueId)
        awaitEvents(from, 211, 213)
        logout()
        val next = guestLogin()
        // Once the guest is bound, guestLogin on this device registers a new guest instead of
        // returning the old one.
        assertNotEquals(guest, next.openId())
        assertTrue(next.getJSONObject("result").getBoolean("register"))
        logout()
        // The bound Google token now logs in as the original guest.
        assertEquals(guest, answer { api.googleLogin(game, it); signIn(token("id_token", idToken)) }.openId())
    }

    @Test
    fun guestBindsEveryOtherProvider() {
        initSdk()
        listOf(
            Triple(api::guestBoundGoogleLegacy, "id_token", LoginType.GOOGLE),
            Triple(api::guestBoundFacebook, "access_token", LoginType.FACEBOOK),
            Triple(api::guestBoundLine, "access_token", LoginType.LINE),
        ).forEach { (bind, extra, type) ->
            guestLogin()
            val guestId = config.uniqueId
            assertEquals(0, answer { bind(game, it); signIn(token(extra, fresh(type.name))) }.code())
            assertEquals(type.type, config.loginType)
            assertNotEquals(guestId, config.uniqueId)
            logout()
        }
    }

    @Test
    fun onlyAGuestCanBind() {
        initSdk()
        bindings.forEach { bind -> assertEquals(-2015, answer { bind(game, it) }.code()) }
        answer { api.lineLogin(game, it); signIn(token("access_token", fresh("line"))) }
        // A LINE account is not a guest, so binding still answers -2015.
        bindings.forEach { bind -> assertEquals(-2015, answer { bind(game, it) }.code()) }
    }

    @Test
    fun clientSignOutsAnswerNotLoginUntilASignIn() {
        val signOuts: List<(IJsonCallback) -> Unit> = listOf(
            GoogleOneKeyClient::signOut, GoogleClient::signOut, MetaAuthenticationClient::logout,
            LineAuthenticationClient::signOut,
        )
        // code is read as soon as signOut returns, so a callback that came later would leave null
        // and fail the comparison.
        fun codes() = signOuts.map { signOut ->
            var code: Int? = null
            signOut(object : IJsonCallback {
                override fun onCallback(apiCode: Int, message: String, result: String?) {
                    code = apiCode
                }
            })
            code
        }
        assertEquals(listOf(-600, -600, -701, -800), codes())
        initSdk()
        answer { api.googleLogin(game, it); signIn(token("id_token", fresh("google"))) }
        // Each logout is needed because a login while someone is logged in answers -2004.
        logout()
        answer { api.googleLoginLegacy(game, it); signIn(token("id_token", fresh("google"))) }
        logout()
        answer { api.facebookLogin(game, it); signIn(token("access_token", fresh("facebook"))) }
        logout()
        answer { api.lineLogin(game, it); signIn(token("access_token", fresh("line"))) }
        assertEquals(listOf(0, 0, 0, 0), codes())
    }

    private companion object {
        /** lineConfig.channelId in stubs/backend-settings.json */
        const val LINE_CHANNEL = "2004817365"
    }
}
