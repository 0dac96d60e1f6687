package com.belvatia.activity.eye

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.belvatia.activity.AppLike
import com.belvatia.activity.R
import com.belvatia.activity.notification.NotificationChannelStore

/**
 * The foreground notification of the eye-protection service: its state, a button that turns the
 * filter the other way and one that stops the service.
 */
internal class NotificationFactory(private val service: Service) {

    fun buildNotification(enable: Boolean): Notification {
        val title = if (enable) "护眼模式已开启" else "护眼模式已暂停"
        return NotificationCompat.Builder(service, NotificationChannelStore.EYE_PROTECTION.channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText("${AppLike.instance.appLabel}蓝光护眼模式")
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .addAction(0, if (enable) "暂停" else "开启", actionIntent(if (enable) "off" else "on", 1))
            .addAction(0, "关闭", actionIntent("stop", 2))
            .build()
    }

    private fun actionIntent(action: String, requestCode: Int): PendingIntent {
        val intent = Intent(service, EyeProtectionService::class.java).putExtra("action", action)
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getService(service, requestCode, intent, flags)
    }
}
