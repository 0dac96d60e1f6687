package com.belvatia.activity.eye

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import com.belvatia.activity.data.store.AppKvStore
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/**
 * While monitoring, the filter is shown when this app is in the foreground and eye protection is
 * on, and hidden otherwise: the foreground app is checked every second, the screen going off and
 * the home / recent-apps keys hide it at once.
 */
internal class EyeProtectionMonitor(
    private val context: Context,
    private val executor: ScheduledExecutorService
) : ScreenStateReceiver.ScreenStateListener {

    private val appChecker = CurrentAppChecker(context)
    private val mainHandler = Handler(Looper.getMainLooper())
    private val screenStateReceiver = ScreenStateReceiver(this)
    private val homeWatcherReceiver = HomeWatcherReceiver()
    private var checkTask: ScheduledFuture<*>? = null
    private var monitoring = false
    // The app last seen in front: with no resume event in the checker's window, the front app is unchanged.
    private var current = AppPackage(context.packageName, "")

    fun setMonitoring(monitor: Boolean) {
        if (monitor == monitoring) return
        monitoring = monitor
        if (monitor) {
            context.registerReceiver(screenStateReceiver, IntentFilter().apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
            })
            @Suppress("DEPRECATION")
            context.registerReceiver(homeWatcherReceiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            startChecking()
        } else {
            stopChecking()
            context.unregisterReceiver(screenStateReceiver)
            context.unregisterReceiver(homeWatcherReceiver)
        }
    }

    override fun onScreenOn() {
        startChecking()
    }

    override fun onScreenOff() {
        stopChecking()
        mainHandler.post { EyeProtectionHelper.instance.hideOverlay() }
    }

    private fun startChecking() {
        if (checkTask != null || executor.isShutdown) return
        checkTask = executor.scheduleAtFixedRate({ check() }, 0, 1, TimeUnit.SECONDS)
    }

    private fun stopChecking() {
        checkTask?.cancel(false)
        checkTask = null
    }

    private fun check() {
        val ownPackage = context.packageName
        current = appChecker.getCurrentApp(current)
        val show = current.packageName == ownPackage && AppKvStore.isEyeProtectionEnabled()
        mainHandler.post {
            if (show && monitoring) {
                EyeProtectionHelper.instance.showOverlay(context)
            } else {
                EyeProtectionHelper.instance.hideOverlay()
            }
        }
    }
}
