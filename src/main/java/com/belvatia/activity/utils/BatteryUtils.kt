/*
 * Reads battery level and charging state from the sticky battery-changed broadcast, which it gets
 * by registering a null receiver on the application instance. Each call queries the broadcast
 * again, and no state is kept between calls.
 */
package com.belvatia.activity.utils

import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

import com.belvatia.activity.AppLike

object BatteryUtils {
    /**
     * 获取手机剩余电量
     */
    fun getBatteryLevel(): Float {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = AppLike.instance.registerReceiver(null, ifilter)
        // A missing sticky broadcast is reported as -1 for level and as false for charging.
        return if (batteryStatus != null) {
            // Level is scaled by 100 before dividing by scale, so level 45 of scale 50 gives 4500
            // / 50 = 90.0 percent.
            val level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100.toFloat()
            val scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            level / scale
        } else {
            -1f
        }
    }

    /**
     * 获取手机是否正在充电
     */
    fun isCharging(): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        val batteryStatus: Intent? = AppLike.instance.registerReceiver(null, ifilter)
        if (batteryStatus != null) {
            val status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging here.
            return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
        }
        return false
    }
}
