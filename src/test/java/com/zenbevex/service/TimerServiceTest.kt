/*
 * Starts TimerService and checks that it enters the foreground with a notification that has a
 * small icon. It then checks that posting a LoginRemoteDataSource object on the default EventBus
 * takes the service out of the foreground.
 */
package com.zenbevex.service

import android.os.Looper
import app.remote.datasource.LoginRemoteDataSource
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimerServiceTest {

    @Test
    fun startedItGoesToTheForegroundAndLeavesItOnTheEvent() {
        val controller = Robolectric.buildService(TimerService::class.java).create().startCommand(0, 1)
        val service = shadowOf(controller.get())
        // The system refuses a foreground notification without a small icon.
        assertNotNull(service.lastForegroundNotification.smallIcon)
        assertFalse(service.isForegroundStopped)

        EventBus.getDefault().post(LoginRemoteDataSource())
        // Idling the main looper runs any delivery that the post queued there before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(service.isForegroundStopped)
        // Destroying the service ends its lifecycle, so it does not carry over into other tests.
        controller.destroy()
    }
}
