/*
 * Runs the eye-protection feature as a started service driven by an action extra. onCreate creates
 * the monitor on a single-thread scheduled executor and turns monitoring on. "on" and "off" toggle
 * monitoring, the overlay and the foreground notification together. "stop" ends the service, and
 * onDestroy then turns monitoring off, shuts the executor down and hides the overlay.
 */
package com.belvatia.activity.eye

import android.app.Service
import android.content.Intent
import android.os.IBinder
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

class EyeProtectionService : Service() {

    private var scheduler: EyeProtectionMonitor? = null
    private var notificationFactory: NotificationFactory? = null
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

    fun updateNotification(enable: Boolean) {
        notificationFactory?.let {
            val notification = it.buildNotification(enable)
            // Reuses notification id 1, so each call replaces the previous foreground
            // notification.
            startForeground(1, notification)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        scheduler = EyeProtectionMonitor(this, executor)
        scheduler?.setMonitoring(true)
        notificationFactory = NotificationFactory(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        scheduler?.setMonitoring(false)
        executor.shutdown()
        EyeProtectionHelper.instance.hideOverlay()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, or a missing or unknown action, changes nothing.
        intent?.run {
            when (getStringExtra("action")) {
                "stop" -> {
                    stopForeground(true)
                    stopSelf()
                }
                "on" -> {
                    scheduler?.setMonitoring(true)
                    EyeProtectionHelper.instance.showOverlay(this@EyeProtectionService)
                    updateNotification(true)
                }
                "off" -> {
                    scheduler?.setMonitoring(false)
                    EyeProtectionHelper.instance.hideOverlay()
                    // The service stays in the foreground and now shows the disabled notification.
                    updateNotification(false)
                }
            }
        }
        // If the system kills the service, it is not recreated.
        return START_NOT_STICKY
    }
}
