/*
 * Holds a task's scholarship reward as Gson reads it; amounts stay strings, while the VIP multiple
 * is an integer.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName

/**
 * JSON key origin_increase_scholarship fills increaseScholarship, while increase_scholarship fills
 * realIncreaseScholarship.
 */
data class TaskCoinData(
    @SerializedName("origin_increase_scholarship")
    var increaseScholarship: String,
    @SerializedName("increase_scholarship")
    var realIncreaseScholarship: String,
    @SerializedName("total_scholarship")
    var totalScholarship: String,
    @SerializedName("missing_scholarship") var scholarUntilWish: String?,
    @SerializedName("vip_multiple") var vipMultiple: Int,
    @SerializedName("message") var message : String?
)
