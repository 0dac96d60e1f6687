/*
 * One date string with its integer status code, both nullable.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class SingleMonthInfo(
    @SerializedName("date")
    var date: String?,

    @SerializedName("status")
    var st: Int?
)
