package com.belvatia.activity.utils

import org.joda.time.DateTime

object CalendarUtils {

    /**
     * Now on the app's clock: the server time once synced, else the device clock (SyncTimeHelper).
     */
    fun now(): DateTime = DateTime(SyncTimeHelper.singleton.currentTimeMillis())
}
