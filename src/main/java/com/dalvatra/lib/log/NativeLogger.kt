/*
 * Log4j Logger subclass that sends each level call to android.util.Log under a mutable tag. trace
 * maps to verbose and fatal maps to wtf. Messages go through string templates, so a null message
 * prints as "null", and the overloads that take a Throwable pass it on to Log.
 */
package com.dalvatra.lib.log

import android.util.Log

import org.apache.log4j.Logger
import org.apache.log4j.Priority

internal class NativeLogger : Logger("native-instance") {

  /**
   * The tag is read on every call, so changing it affects every later message; it defaults to
   * "native".
   */
  var tag = "native"

  override fun trace(message: Any?) {
    Log.v(tag, "$message")
  }

  override fun debug(message: Any?) {
    Log.d(tag, "$message")
  }

  override fun info(message: Any?) {
    Log.i(tag, "$message")
  }

  override fun warn(message: Any?) {
    Log.w(tag, "$message")
  }

  override fun error(message: Any?) {
    Log.e(tag, "$message")
  }

  override fun fatal(message: Any?) {
    Log.wtf(tag, "$message")
  }

  override fun trace(message: Any?, t: Throwable?) {
    Log.v(tag, "$message", t)
  }

  override fun debug(message: Any?, t: Throwable?) {
    Log.d(tag, "$message", t)
  }

  override fun info(message: Any?, t: Throwable?) {
    Log.i(tag, "$message", t)
  }

  override fun warn(message: Any?, t: Throwable?) {
    Log.w(tag, "$message", t)
  }

  override fun error(message: Any?, t: Throwable?) {
    Log.e(tag, "$message", t)
  }

  override fun fatal(message: Any?, t: Throwable?) {
    Log.wtf(tag, "$message", t)
  }

  override fun log(priority: Priority?, message: Any?) {
  }

  override fun log(priority: Priority?, message: Any?, t: Throwable?) {
  }

}
