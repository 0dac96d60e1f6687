/*
 * Holds the id, display name and description of each notification channel. Descriptions read
 * AppLike.instance.appLabel when the enum is first initialized, so AppLike.instance must be ready
 * by then.
 */
package com.belvatia.activity.notification

import com.belvatia.activity.AppLike

enum class NotificationChannelStore(var channelId: String,
                                    var channelName: String,
                                    var channelUsage: String) {

    EYE_PROTECTION("notification.channel.eye",
            "护眼模式",
            "${AppLike.instance.appLabel}蓝光护眼模式服务"),
    DOWNLOAD_APK("notification.channel.download",
            "下载升级",
            "${AppLike.instance.appLabel}下载服务")
}
