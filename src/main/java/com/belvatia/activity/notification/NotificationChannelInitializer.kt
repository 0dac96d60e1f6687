/*
 * Registers the app's notification channel groups and channels with NotificationManager on Android
 * O and later, and does nothing on older releases. create() gets the manager from the given
 * context, adds both groups first, then adds the two channels. Each channel points at a group id
 * from NotificationGroupStore, and all ids, names and descriptions come from the two store enums.
 */
package com.belvatia.activity.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotificationChannelInitializer(private val context: Context) {

    fun create() {
        // Channel and group APIs exist only from Android O; the @TargetApi methods below rely on
        // this guard.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        with(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager) {
            // Groups are created before channels so that the group ids the channels reference are
            // already registered.
            createChannelGroups(this)
            createChannels(this)
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannelGroups(manager: NotificationManager) {
        manager.createNotificationChannelGroup(NotificationChannelGroup(NotificationGroupStore.NORMAL.groupId, NotificationGroupStore.NORMAL.groupName))
        manager.createNotificationChannelGroup(NotificationChannelGroup(NotificationGroupStore.OTHER.groupId, NotificationGroupStore.OTHER.groupName))
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createChannels(manager: NotificationManager) {
        // EYE_PROTECTION goes into OTHER at IMPORTANCE_MIN and DOWNLOAD_APK into NORMAL at
        // IMPORTANCE_LOW. Creating an existing id again updates its name and description but keeps
        // the user's importance setting.
        manager.createNotificationChannel(NotificationChannel(NotificationChannelStore.EYE_PROTECTION.channelId,
                NotificationChannelStore.EYE_PROTECTION.channelName,
                NotificationManager.IMPORTANCE_MIN).apply {
            description = NotificationChannelStore.EYE_PROTECTION.channelUsage
            group = NotificationGroupStore.OTHER.groupId
        })
        manager.createNotificationChannel(NotificationChannel(NotificationChannelStore.DOWNLOAD_APK.channelId,
                NotificationChannelStore.DOWNLOAD_APK.channelName,
                NotificationManager.IMPORTANCE_LOW).apply {
            description = NotificationChannelStore.DOWNLOAD_APK.channelUsage
            group = NotificationGroupStore.NORMAL.groupId
        })
    }
}
