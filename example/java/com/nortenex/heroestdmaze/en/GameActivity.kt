package com.nortenex.heroestdmaze.en

import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.dalvatra.lib.api.IJsonCallback
import com.dalvatra.voyage.VoyageApi

/**
 * The game's one screen: initializes the SDK, then registers the global callback and logs in as a
 * guest, showing (and logging under [TAG]) every callback's JSON.
 */
class GameActivity : Activity() {

    private lateinit var answers: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        answers = TextView(this)
        setContentView(answers)
        VoyageApi.instance.init(APP_ID, APP_KEY, false, printing("init") { code ->
            if (code == 0) {
                VoyageApi.instance.registerGlobalCallback(printing("global"))
                VoyageApi.instance.guestLogin(printing("guestLogin"))
            }
        })
    }

    private fun printing(call: String, next: (Int) -> Unit = {}) = object : IJsonCallback {
        override fun onCallback(apiCode: Int, message: String, result: String?) {
            Log.i(TAG, "$call: $result")
            answers.append("$call: $result\n")
            next(apiCode)
        }
    }

    companion object {
        const val TAG = "HeroesTD"
        private const val APP_ID = "heroes-td-maze"
        private const val APP_KEY = "heroes-td-maze-key"
    }
}
