/*
 * Runs as a foreground service with a high-importance notification on Android O and later, and
 * stops when a LoginRemoteDataSource event arrives on the default EventBus. Registration in
 * onCreate is undone in onDestroy, so events reach the service only while it exists.
 */
package com.zenbevex.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import app.remote.datasource.LoginRemoteDataSource

class TimerService : Service() {
    private val eventBus: EventBus = EventBus.getDefault()
    private fun stopService() {
        // On O and later, only the foreground state and its notification are dropped. stopSelf
        // runs only below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true)
        } else {
            stopSelf()
        }
    }

    override fun onCreate() {
        super.onCreate()
        eventBus.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        eventBus.unregister(this)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Runs on the main thread for any posted LoginRemoteDataSource, and the event's contents are
     * not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: LoginRemoteDataSource) {
        stopService()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Below O, no notification is posted and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is the time in ms modulo 10000, plus 1, in 1..10000, since the foreground id
            // may not be 0. For example, 1234567 gives 4568.
            val notificationId = (System.currentTimeMillis() % 10000).toInt() + 1
            // This channel id must match the one given to the builder below, and the channel is
            // created before startForeground.
            val channel = NotificationChannel(
                "Notifa",
                "timer_news",
                NotificationManager.IMPORTANCE_HIGH
            )
            val notification: Notification = NotificationCompat.Builder(application, "Notifa")
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm).build()
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                channel
            )
            startForeground(notificationId, notification)
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }
}
