/*
 * Hides the overlay when the system closes its dialogs because the home key, recent apps or lock
 * was used.
 */
package com.belvatia.activity.eye

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class HomeWatcherReceiver : BroadcastReceiver() {

    override fun onReceive(
        context: Context,
        intent: Intent
    ) {
        // Throws if the broadcast carries no action.
        val action = intent.action!!

        if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            val reason = intent.getStringExtra(reasonExtraKey)
            // Any other reason, or no reason at all, leaves the overlay in place.
            when (reason) {
                homeKeyValue -> {
                    // home key
                    EyeProtectionHelper.instance.hideOverlay()
                }
                recentAppsValue -> {
                    // recent apps
                    EyeProtectionHelper.instance.hideOverlay()
                }
                lockValue -> {
                    // lock
                    EyeProtectionHelper.instance.hideOverlay()
                }
                else -> {
                }
            }
        }
    }


    companion object {
        private const val TAG: String = "HomeWatcherReceiver"
        /**
         * The key of the extra read in onReceive, followed by the three reason values that hide
         * the overlay.
         */
        private val reasonExtraKey: String = "reason"
        private val recentAppsValue: String = "recentapps"
        private val homeKeyValue: String = "homekey"
        private val lockValue: String = "lock"
    }
}
