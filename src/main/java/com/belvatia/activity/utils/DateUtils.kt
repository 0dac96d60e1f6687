package com.belvatia.activity.utils

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * Dates on the server's clock (Asia/Shanghai) and the month grid sums the calendars use; the
 * grids start their weeks on Sunday (calendar_week).
 */
object DateUtils {

    private val zone: DateTimeZone = DateTimeZone.forID("Asia/Shanghai")

    /**
     * Now on the server clock once a response has synced it, else the device clock.
     */
    @JvmStatic
    fun getServerTime(): DateTime = DateTime(SyncTimeHelper.singleton.currentTimeMillis(), zone)

    @JvmStatic
    fun isToday(date: DateTime): Boolean = isSameDay(date, getServerTime())

    @JvmStatic
    fun isSameDay(first: DateTime, second: DateTime): Boolean = compareDays(first, second) == 0

    /**
     * Calendar days from second to first: 0 on the same day, positive when first is later.
     */
    @JvmStatic
    fun compareDays(first: DateTime, second: DateTime): Int =
        Days.daysBetween(second.withZone(zone).toLocalDate(), first.withZone(zone).toLocalDate()).days

    @JvmStatic
    fun daysInMonth(year: Int, month: Int): Int = LocalDate(year, month, 1).dayOfMonth().maximumValue

    /**
     * Column of the month's first day, 1 (Sunday) to 7 (Saturday).
     */
    @JvmStatic
    fun getFirstDayOfMonthWeekday(year: Int, month: Int): Int {
        val dayOfWeek = LocalDate(year, month, 1).dayOfWeek
        return if (dayOfWeek == DateTimeConstants.SUNDAY) 1 else dayOfWeek + 1
    }

    /**
     * Rows the month needs in a Sunday-first grid.
     */
    @JvmStatic
    fun getWeekCount(year: Int, month: Int): Int =
        (getFirstDayOfMonthWeekday(year, month) - 1 + daysInMonth(year, month) + 6) / 7
}
