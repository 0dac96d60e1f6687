/*
 * Maps semester numbers to volume labels; anything except 2 gets the first label.
 */
package com.belvatia.activity.utils

object SemesterUtils {
    fun getSemesterName(semester: Int): String = when(semester) {
        1 -> "上册"
        2 -> "下册"
        else -> "上册"
    }
}
