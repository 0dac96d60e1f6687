/*
 * Holds the id and display name of each notification channel group that
 * NotificationChannelInitializer registers.
 */
package com.belvatia.activity.notification

enum class NotificationGroupStore(var groupId: String,
                                  var groupName: String) {

    NORMAL("notification.group.normal", "推送消息"),
    OTHER("notification.group.other", "其他")
}
