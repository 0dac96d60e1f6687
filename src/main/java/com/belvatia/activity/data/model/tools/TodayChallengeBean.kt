/*
 * Models a popup response: Gson fills the nested Data from JSON, reading popType from pop_type and
 * hasNext from has_today_task.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 *  弹窗
 */
data class TodayChallengeBean(val data: Data) : BaseBean() {
    data class Data(
        val title: String?,
        val content: String?,
        @SerializedName("pop_type") val popType : Int,
        @SerializedName("has_today_task") var hasNext: Boolean
    )
}
