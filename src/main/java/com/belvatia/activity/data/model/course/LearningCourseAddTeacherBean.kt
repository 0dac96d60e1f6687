/*
 * Holds a Gson-parsed response with a nickname, a portrait and a path read from the jump_mapp key,
 * all of them nullable.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class LearningCourseAddTeacherBean(
    val data: Data
) : BaseBean() {
    data class Data(
        val nickname: String?,
        val portrait: String?,
        @SerializedName("jump_mapp")
        val path: String?
    )
}
