/*
 * Derives the semester from the month of DateUtils.getServerTime(). Months 3 to 6 give 下 and 2,
 * every other month gives 上 and 1, and isSummerMonth is true only for months 7 and 8.
 */
package com.belvatia.activity.utils

object SemesterHelper {

    fun getSemesterName(): String {
        val today = DateUtils.getServerTime()
        val month = today.monthOfYear
        return if (month in 3..6) {
            "下"
        } else {
            "上"
        }
    }

    fun getSemesterNumber(): Int {
        val today = DateUtils.getServerTime()
        val month = today.monthOfYear
        return if (month in 3..6) {
            2
        } else {
            1
        }
    }

    fun isSummerMonth(): Boolean {
        val today = DateUtils.getServerTime()
        val month = today.monthOfYear
        return month in 7..8
    }
}
