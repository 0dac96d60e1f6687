/*
 * Wraps a response whose data reports, through the has_begin_course JSON key, whether a course has
 * begun.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class HomeOpenCourseBean(var data: Data) : BaseBean() {
    data class Data(
        @SerializedName("has_begin_course")
        val hasBeginCourse: Boolean
    )
}
