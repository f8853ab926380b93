/*
 * Receives each message that a BaseHandler takes from its looper, on that looper's thread.
 */
package com.dalvatra.lib.util.callbacks

import android.os.Message

/**
 * [com.dalvatra.lib.util.BaseHandler] 收到的消息交给它处理
 */
interface HandlerCallback {
    fun handleMessage(msg: Message?)
}
