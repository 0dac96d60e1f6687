/*
 * Response model for posting a section question log. It extends BaseBean, and its payload is read
 * from the unannotated JSON key data.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PostSectionQuestionLogBean(
    var data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("score") var score: Int,
        @SerializedName("section_score") var sectionScore: Int,
        @SerializedName("subtitle") var subTitle: String?
    )
}
