package com.dalvatra.voyage

import android.app.Application
import android.content.pm.Signature
import android.os.Looper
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

    @Before
    fun hostDevice() {
        server
        // The installed package's signing certificate, as a device has it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201a53082010ea003020102"))
        // init ignores a second call within a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
    }

    @After
    fun freshProcess() {
        AntiAddictionBusiness.stop()
        SPUtils.getInstance("universalConfig").clear()
        IRuntimeConfig::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        HttpHolder.instance = HttpHolder::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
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

        override fun onCallback(apiCode: Int, message: String, result: String?) {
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

    companion object {
        val server: BackendServer by lazy { BackendServer.start() }
    }
}
