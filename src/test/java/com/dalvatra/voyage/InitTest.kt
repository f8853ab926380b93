package com.dalvatra.voyage

import org.junit.Assert.assertEquals
import org.junit.Test

class InitTest : SdkTestBase() {

    @Test
    fun initWithoutAppIdIsRefusedWithTheResourceMessage() {
        api.onApplicationCreate(app)
        val json = answer { api.init("", "key", true, it) }
        assertEquals(-4002, json.getInt("code"))
        assertEquals("Invalid parameter", json.getString("message"))
    }
}
