/*
 * Holds a Gson-parsed calendar range: the start_month and end_month strings, plus a list of
 * per-date CourseCalendarData entries. Equality and hashing go by value over those three
 * properties, so the order of entries in the list matters.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CourseCalendarBean(
        @SerializedName("start_month")
        var start: String?,
        @SerializedName("end_month")
        var end: String?,
        var data: List<CourseCalendarData>?
) : BaseBean() {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is CourseCalendarBean -> start == other.start
                    && end == other.end
                    && data == other.data
            else -> false
        }
    }

    /**
     * A null start, end or data each contributes 0 to the hash.
     */
    override fun hashCode(): Int {
        var result = start?.hashCode() ?: 0
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CourseCalendarBean(start=$start, end=$end, data=$data)"
    }

}
