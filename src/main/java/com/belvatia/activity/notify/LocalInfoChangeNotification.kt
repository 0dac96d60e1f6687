package com.belvatia.activity.notify

/**
 * The stored account changed (AccountUtils.saveAccount); subscribers reload the user info.
 */
data class LocalInfoChangeNotification(var fromServer: Boolean)
