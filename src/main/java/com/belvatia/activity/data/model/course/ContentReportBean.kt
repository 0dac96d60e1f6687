/*
 * Gson model of a score report: data holds a score and a star count for the content, and another
 * pair for the subsection, each read from its snake_case JSON key.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ContentReportBean(
        val data: Data
)  : BaseBean() {
    data class Data(
            @SerializedName("content_score")
            val contentScore: Int,
            @SerializedName("content_star")
            val contentStar: Int,
            @SerializedName("subsection_score")
            val subSectionScore: Int,
            @SerializedName("subsection_star")
            val subSectionStar: Int)
}
