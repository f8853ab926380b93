package com.dalvatra.lib.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import com.dalvatra.lib.util.callbacks.HandlerCallback

/**
 * Handler that hands every message to a [HandlerCallback]. Without a looper it runs on the main
 * looper.
 */
open class BaseHandler(looper: Looper, private val callback: HandlerCallback) : Handler(looper) {

    constructor(callback: HandlerCallback) : this(Looper.getMainLooper(), callback)

    override fun handleMessage(msg: Message) {
        callback.handleMessage(msg)
    }
}
