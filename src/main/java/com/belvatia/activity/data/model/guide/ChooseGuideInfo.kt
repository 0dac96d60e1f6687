/*
 * Gson-mapped response holding a list of grades, each pairing a numeric code read from grade_code
 * with its display name.
 */
package com.belvatia.activity.data.model.guide

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ChooseGuideInfo(val data: List<Grade>) : BaseBean() {
    data class Grade(
        @SerializedName("grade_code")
        val groupCode: Int,
        @SerializedName("grade_name")
        val gradeName: String
    )
}
