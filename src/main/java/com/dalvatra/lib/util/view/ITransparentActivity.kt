/*
 * Lets code without an activity of its own run a flow that needs one. start stores the delegate in
 * a static map under a fresh id and passes that id in the intent. On creation the activity looks
 * the id up and forwards onCreated and onActivityResult to the delegate. The map entry is removed
 * only when the activity is finishing, so the delegate survives a recreation such as a rotation.
 */
package com.dalvatra.lib.util.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.Utils

/**
 * A transparent activity that hands its creation and its activity results to a
 * [TransActivityDelegate], so flows that need an activity result can run over any activity.
 */
class ITransparentActivity : Activity() {

    private var delegate: TransActivityDelegate? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra reads as -1, which start never hands out because ids begin at 1, so the
        // activity finishes at once.
        delegate = delegates[intent.getIntExtra(EXTRA_DELEGATE, -1)]
        val current = delegate
        if (current == null) {
            finish()
            return
        }
        current.onCreated(this, savedInstanceState)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            delegates.remove(intent.getIntExtra(EXTRA_DELEGATE, -1))
        }
    }

    abstract class TransActivityDelegate {
        open fun onCreated(activity: ITransparentActivity, savedInstanceState: Bundle?) {}

        open fun onActivityResult(activity: ITransparentActivity, requestCode: Int, resultCode: Int, data: Intent?) {}
    }

    companion object {
        private const val EXTRA_DELEGATE = "transparent_delegate"
        private val delegates = HashMap<Int, TransActivityDelegate>()
        /**
         * Incremented before use, so the first id is 1.
         */
        private var nextId = 0

        /**
         * Starts the transparent activity over [activity]; without one, from the application in a
         * new task.
         */
        @JvmStatic
        fun start(activity: Activity?, delegate: TransActivityDelegate) {
            val id = ++nextId
            delegates[id] = delegate
            // Without an activity the application context starts the activity, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            val context = activity ?: Utils.getApp()
            val intent = Intent(context, ITransparentActivity::class.java).putExtra(EXTRA_DELEGATE, id)
            if (activity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
