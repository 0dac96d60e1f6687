/*
 * Gson-mapped learning-time response: total day count, overall and today's lengths, and an
 * optional list of dated records, each with its own length and a finished flag.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class LearnTimeRecordBean(
        var data: Data
) : BaseBean() {

    data class Data(
            @SerializedName("total_days") var totalDays: Int,
            @SerializedName("total_length") var total: Long,
            @SerializedName("today_length") var today: Long,
            @SerializedName("record_data") var records: List<Item>?
    )

    data class Item(
            var date: String,
            var length: Long,
            @SerializedName("has_finished") var finished: Boolean
    )
}
