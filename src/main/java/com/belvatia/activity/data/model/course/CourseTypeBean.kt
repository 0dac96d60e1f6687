/*
 * Gson model for a course-type response whose data reports whether begun, upcoming and finished
 * courses exist.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CourseTypeBean(val data: Data): BaseBean() {

    /**
     * Each flag is read from the snake_case JSON key named above it.
     */
    data class Data(@SerializedName("has_begin_course")
                    val hasBeginCourse: Boolean,
                    @SerializedName("has_coming_course")
                    val hasComingCourse: Boolean,
                    @SerializedName("has_finished_course")
                    val hasFinishedCourse: Boolean)
}
