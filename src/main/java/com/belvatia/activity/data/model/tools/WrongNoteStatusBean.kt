/*
 * Wraps a status payload holding two int flags, read from JSON keys, for new in-course and other
 * wrong questions.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class WrongNoteStatusBean(
        var data: Data
) : BaseBean() {
    data class Data(
            @SerializedName("new_course_question") var hasNewCourseWrong: Int,// 课内错题
            @SerializedName("new_others_question") var hasNewOtherWrong: Int
    )
}
