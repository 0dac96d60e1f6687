package com.belvatia.activity.eye

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Receives broadcasts when the screen is turned on and off.
 */
internal class ScreenStateReceiver constructor(private val listener: ScreenStateListener?) :
    BroadcastReceiver() {

    /**
     * Listen for the screen being turned on and off.
     */
    interface ScreenStateListener {
        fun onScreenOn()

        fun onScreenOff()
    }

    /**
     * Other actions are ignored. With a null listener, screen events are dropped.
     */
    override fun onReceive(context: Context, intent: Intent) {
        if (Intent.ACTION_SCREEN_ON == intent.action) {
            listener?.onScreenOn()
        } else if (Intent.ACTION_SCREEN_OFF == intent.action) {
            listener?.onScreenOff()
        }
    }
}
