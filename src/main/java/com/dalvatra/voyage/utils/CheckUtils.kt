package com.dalvatra.voyage.utils

import com.dalvatra.lib.log.ILogger

object CheckUtils {

    const val tag = "CheckUtils"

    /**
     * Returns true only when the map's "promptCode" equals expectedCode. A null map or missing key
     * gives false, and a non-Int value throws on the cast.
     */
    fun checkPromptCode(expectedCode: Int, argument: Map<String, Any?>?): Boolean {
        if (argument == null) {
            ILogger.getLogger(tag).warn("check prompt code failed, argument is null")
            return false
        }

        val actualCode = argument["promptCode"]
        if (actualCode == null) {
            ILogger.getLogger(tag).warn("check prompt code failed, argument is null")
            return false
        }

        if (actualCode as Int != expectedCode) {
            ILogger.getLogger(tag)
                .warn("check prompt code failed, except: $expectedCode, actual: $actualCode")
            return false
        }

        return true
    }

    /**
     * Returns the matched code, or -1 for a null map, a missing key or a code not in expectedCodes.
     */
    fun checkPromptCodes(expectedCodes: IntArray, argument: Map<String, Any?>?): Int {
        if (argument == null) {
            ILogger.getLogger(tag).warn("check prompt code failed, argument is null")
            return -1
        }

        val actualCode = argument["promptCode"]
        if (actualCode == null) {
            ILogger.getLogger(tag).warn("check prompt code failed, argument is null")
            return -1
        }

        return if (expectedCodes.contains(actualCode as Int)) {
            actualCode
        } else {
            -1
        }
    }
}
