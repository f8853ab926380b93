package com.dalvatra.voyage

import android.app.Application
import android.content.pm.Signature
import android.os.Looper
import android.provider.Settings
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.SPUtils
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.voyage.backend.BackendServer
import com.dalvatra.voyage.business.AntiAddictionBusiness
import com.dalvatra.voyage.net.HttpHolder
import com.dalvatra.voyage.utils.IRuntimeConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hosts the SDK as the example game does (GameApplication from the game's manifest), with the
 * backend stand-in on the configured port. The SDK keeps its state in singletons, so each test
 * leaves them as a fresh process would find them.
 */
@RunWith(RobolectricTestRunner::class)
abstract class SdkTestBase {
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val api: VoyageApi get() = VoyageApi.instance
    protected val androidId = UUID.randomUUID().toString().replace("-", "").take(16)

    @Before
    fun hostDevice() {
        server
        // The installed package's signing certificate, as a device has it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201a53082010ea003020102"))
        // A device of its own for each test: the guest id comes from the android id.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
    }

    @After
    fun freshProcess() {
        AntiAddictionBusiness.stop()
        SPUtils.getInstance("universalConfig").clear()
        IRuntimeConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HttpHolder.instance = HttpHolder::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        // init ignores a second call within a second of the clock, which starts again in each test.
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }
            .get(null) as MutableMap<*, *>).clear()
    }

    /** The game's process starts again over the same data: stored settings stay, in-memory state is gone. */
    protected fun restart() {
        IRuntimeConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HttpHolder.instance = HttpHolder::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        AntiAddictionBusiness.stop()
        api.onApplicationCreate(app)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        initSdk()
    }

    /** Idles the main looper until [value] gives an answer. */
    protected fun <T> await(value: () -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(5)
        }
        throw AssertionError("no answer in time")
    }

    /** The game's callback: keeps each JSON answer. */
    protected class Answers : IJsonCallback {
        val all = CopyOnWriteArrayList<JSONObject>()
        val messages = CopyOnWriteArrayList<String>()

        override fun onCallback(apiCode: Int, message: String, result: String?) {
            messages.add(message)
            all.add(JSONObject(result!!))
        }
    }

    /** Calls [call] with a fresh callback and waits for its first answer. */
    protected fun answer(call: (IJsonCallback) -> Unit): JSONObject {
        val answers = Answers()
        call(answers)
        return await { answers.all.firstOrNull() }
    }

    protected fun initSdk(): JSONObject = answer { api.init("heroes-td-maze", "test-app-key", false, it) }

    protected fun guestLogin(): JSONObject = answer { api.guestLogin(false, it) }

    /** The backend's request log lines for [path] (a WebUrl path), from [from] on. */
    protected fun requests(path: String, from: Int = 0): List<String> =
        server.requests().drop(from).filter { it.contains("/voyage/$path {") }

    /** Waits for a request to [path] (from [from] on) that contains all of [parts]. */
    protected fun awaitRequest(path: String, from: Int, vararg parts: String): String =
        await { requests(path, from).firstOrNull { line -> parts.all { line.contains(it) } } }

    companion object {
        val server: BackendServer by lazy { BackendServer.start() }
    }
}
