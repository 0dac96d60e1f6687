/*
 * Models one calendar day read from JSON, a date string plus a status code, and turns it into a
 * display colour and a Joda-Time DateTime. Colours are looked up through AppLike.instance with
 * ContextCompat, so they follow the app's colour resources. The date is parsed again on every
 * getDate call.
 */
package com.belvatia.activity.data.model.course

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.AppLike
import com.belvatia.xxb.composition.R

import org.joda.time.DateTime

data class CourseCalendarData(
        @SerializedName("date")
        var time: String,
        var status: Int
) {
    /**
     * Statuses 0 to 3 map to colours, with 3 giving transparent. Any other status returns -1,
     * which as ARGB is 0xFFFFFFFF, opaque white. This needs AppLike.instance to be available.
     */
    @ColorInt
    fun getBackgroundColor(): Int {
        return when(status) {
            2 -> ContextCompat.getColor(AppLike.instance, R.color.orange)
            1 -> ContextCompat.getColor(AppLike.instance, R.color.green)
            0 -> ContextCompat.getColor(AppLike.instance, R.color.gray)
            3 -> ContextCompat.getColor(AppLike.instance, android.R.color.transparent)
            else -> -1
        }
    }

    /**
     * DateTime.parse reads ISO-8601 text, such as a year-month-day string, and throws
     * IllegalArgumentException on anything else. A date-only string gives midnight in the default
     * time zone.
     */
    fun getDate(): DateTime {
        return DateTime.parse(time)
    }

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is CourseCalendarData -> time == other.time
                    && status == other.status
            else -> false
        }
    }

    /**
     * Uses the same fold with 31 as CourseBean, with the status int added directly.
     */
    override fun hashCode(): Int {
        var result = time.hashCode()
        result = 31 * result + status
        return result
    }

    override fun toString(): String {
        return "CourseCalendarData(time=$time, status=$status)"
    }

}
