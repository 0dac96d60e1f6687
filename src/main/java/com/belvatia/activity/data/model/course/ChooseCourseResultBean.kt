/*
 * Gson maps a course-choice response into title, subtitle and button text; data is nullable, so a
 * Result may be absent.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ChooseCourseResultBean(val data: Result?) : BaseBean() {
    data class Result(
            @SerializedName("title")
            var title: String,
            @SerializedName("sub_title")
            var subTitle: String,
            @SerializedName("btn_text")
            var btnText: String
    )
}
