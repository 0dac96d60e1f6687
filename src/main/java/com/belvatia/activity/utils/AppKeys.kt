/*
 * Supplies the app id and app key as fixed string constants.
 */
package com.belvatia.activity.utils

object AppKeys {

    fun getAppId(): String {
        return "YOUR_APP_ID"
    }

    fun getAppKey(): String {
        return "YOUR_APP_KEY"
    }
}
