package com.nortenex.heroestdmaze.en

import android.app.Application
import com.dalvatra.voyage.VoyageApi

/**
 * The game's Application: hands its creation to the SDK.
 */
class GameApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        VoyageApi.instance.onApplicationCreate(this)
    }
}
