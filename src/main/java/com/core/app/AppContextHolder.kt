package com.core.app

import android.app.Application
import android.content.Context
import app.config.settings.AppSettings
import appcore.util.common.EventTracker
import com.example.feedback.FeedbackViewModel
import com.tencent.mmkv.MMKV
import core.repository.net.FeedbackRepository
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The app's Application, named in the manifest. It gives the application context to the code
 * that has no other (getContext()), starts Koin with the screens' view models, and starts what may
 * only start once the user has consented.
 */
class AppContextHolder : Application() {

    private var sdkStarted = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        // One Koin a process: a new Application (as in tests) replaces the last one's.
        stopKoin()
        startKoin {
            androidContext(this@AppContextHolder)
            modules(module {
                single { FeedbackRepository() }
                viewModel { FeedbackViewModel(get()) }
            })
        }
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
