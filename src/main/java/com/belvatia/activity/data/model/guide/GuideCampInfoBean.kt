/*
 * Gson-mapped response wrapping one data object with a title, a subtitle, optional tag strings and
 * optional course entries.
 */
package com.belvatia.activity.data.model.guide

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class GuideCampInfoBean(val data: Data) : BaseBean(){

    /**
     * Both lists are nullable, so callers must handle a missing key.
     */
    data class Data(
        val title: String,
        val subtitle: String,
        @SerializedName("xby_intro_content")
        val tagContents: List<String>?,
        @SerializedName("courses_data")
        val courses: List<CampCourse>?
    )

    data class CampCourse(
        @SerializedName("course_name")
        val name: String,
        val subject: Int
    )
}
