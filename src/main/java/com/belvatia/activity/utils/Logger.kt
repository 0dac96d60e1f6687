/*
 * Provides debug and error logging entry points; each returns at once when the message is empty.
 */
package com.belvatia.activity.utils

import android.text.TextUtils

object Logger {

    private val TAG = "XXB"

    fun logDebug(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
    }

    fun logError(message: String) {
        if (TextUtils.isEmpty(message)) {
            return
        }
    }
}
