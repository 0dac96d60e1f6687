/*
 * Reports which app and activity are in the foreground, or a caller-supplied default when that
 * can't be found. getCurrentApp picks the source by API level: from Lollipop on it scans recent
 * usage events, and below that it asks ActivityManager for the top running task. Any exception
 * from either path is swallowed and the default is returned.
 */
package com.belvatia.activity.eye

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.ActivityManager
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP

/**
 * Checks the currently visible app on screen
 */

internal class CurrentAppChecker(
    private val context: Context
) {

    private fun isSdkAtLeast(sdkVersionCode: Int): Boolean {
        return SDK_INT >= sdkVersionCode
    }

    private fun isSdkBelow(sdkVersionCode: Int): Boolean {
        return SDK_INT < sdkVersionCode
    }

    @SuppressLint("WrongConstant")
    @TargetApi(LOLLIPOP)
    private fun getCurrentAppFromUsageStats(defaultValue: AppPackage): AppPackage {
        var currApp = defaultValue
        isSdkBelow(Build.VERSION_CODES.LOLLIPOP_MR1)
        val usageStatsManager = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val milliSeconds = 1000 * 10
        val endTimeMillis = System.currentTimeMillis()
        // Only the last 10 seconds are scanned, so if no activity was resumed in that window the
        // default is returned unchanged.
        val beginTimeMillis = endTimeMillis - milliSeconds
        val usageEvents = usageStatsManager.queryEvents(beginTimeMillis, endTimeMillis)
        val event = UsageEvents.Event()
        // The last activity brought to the foreground in the time window wins
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event)
            // Events are read in order and each match overwrites currApp, so the latest
            // ACTIVITY_RESUMED event that has a class name decides the result.
            if (event.className != null) {
                if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                    currApp = AppPackage(event.packageName, event.className)
                }
            }
        }
        return currApp
    }

    fun getCurrentApp(defaultValue: AppPackage): AppPackage {
        var currApp = defaultValue
        // Failures such as a failed service cast or an empty task list fall through the catch
        // below and leave defaultValue in place.
        try {
            currApp = if (isSdkAtLeast(LOLLIPOP)) {
                getCurrentAppFromUsageStats(currApp)
            } else {
                getForegroundApp()
            }
        } catch (e : Exception) {
        }
        return currApp
    }

    private fun getForegroundApp(): AppPackage {
        val mActivityManager: ActivityManager = ContextWrapper(context).baseContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Asks for at most one task. Indexing [0] throws on an empty list, and getCurrentApp
        // catches that.
        val ta: ComponentName = mActivityManager.getRunningTasks(1)[0].topActivity
        val foregroundTaskPackageName: String = ta.packageName
        val foregroundTaskClassName: String = ta.className
        return AppPackage(foregroundTaskPackageName, foregroundTaskClassName)
    }
}
