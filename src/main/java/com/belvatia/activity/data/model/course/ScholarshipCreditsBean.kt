/*
 * Gson model for a scholarship credits response. It holds the BaseBean envelope plus a data object
 * read from the total_consume, my_score and can_consume keys.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ScholarshipCreditsBean(val data: Data) : BaseBean() {
    data class Data(
            @SerializedName("total_consume")
            var totalConsume: String,
            @SerializedName("my_score")
            var myScore: Long,
            @SerializedName("can_consume")
            var canConsume: String?
    )
}
