package com.nortenex.heroestdmaze.en

import android.app.Activity
import android.content.pm.Signature
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.dalvatra.lib.util.view.ITransparentActivity
import com.dalvatra.voyage.backend.BackendServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the example game with Robolectric as its host and the backend stand-in from stubs/, and
 * prints the JSON answers the game shows. Where the SDK opens the folder picker for the guest id,
 * the person closes it. README: `mvn -q test -Dtest=GameRun -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
class GameRun {

    @Test
    fun play() {
        val server = BackendServer.start()
        val app = RuntimeEnvironment.getApplication()
        // What a device provides: the installed package's signing certificate.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature("308201a53082010ea003020102"))
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        val answers = game.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as TextView
        val deadline = System.currentTimeMillis() + 20_000
        while (!answers.text.contains("guestLogin") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val started = shadowOf(app).nextStartedActivity
            if (started?.component?.className == ITransparentActivity::class.java.name) {
                val host = Robolectric.buildActivity(ITransparentActivity::class.java, started).setup().get()
                val picker = shadowOf(host).nextStartedActivityForResult
                shadowOf(host).receiveResult(picker.intent, Activity.RESULT_CANCELED, null)
            }
            Thread.sleep(5)
        }
        println("---- ${GameActivity.TAG} ----")
        println(answers.text)
        server.stop()
    }
}
