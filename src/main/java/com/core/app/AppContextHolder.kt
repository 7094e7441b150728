package com.core.app

import android.app.Application
import android.content.Context
import app.config.settings.AppSettings
import appcore.util.common.EventTracker
import com.tencent.mmkv.MMKV

/**
 * The app's Application, named in the manifest. It gives the application context to the code
 * that has no other (getContext()), and starts what may only start once the user has consented.
 */
class AppContextHolder : Application() {

    private var sdkStarted = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        // Consent given on an earlier launch starts the SDKs at once.
        if (AppSettings.isAgreementAccepted) {
            startSdk()
        }
    }

    /**
     * Starts the SDKs that need the user's consent; a second call does nothing.
     */
    fun startSdk() {
        if (sdkStarted) return
        sdkStarted = true
        EventTracker.start(this)
    }

    companion object {
        lateinit var instance: AppContextHolder
            private set

        @JvmStatic
        fun getContext(): Context = instance
    }
}
