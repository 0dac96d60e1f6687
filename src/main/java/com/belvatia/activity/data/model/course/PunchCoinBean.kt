/*
 * Holds two scholarship amounts as strings, mapped by Gson from the keys increase_scholarship and
 * total_scholarship.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PunchCoinBean(
        @SerializedName("increase_scholarship")
        var increaseScholarship: String,
        @SerializedName("total_scholarship")
        var totalScholarship: String

): BaseBean()
