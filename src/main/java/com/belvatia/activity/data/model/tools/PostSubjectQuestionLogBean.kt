/*
 * Like the section response, but Data reads score from content_score and subTitle from sub_title
 * rather than subtitle.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PostSubjectQuestionLogBean(
    var data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("content_score") var score: Int,
        @SerializedName("sub_title") var subTitle: String?
    )
}
