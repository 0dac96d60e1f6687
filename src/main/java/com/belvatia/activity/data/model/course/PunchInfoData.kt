/*
 * Holds the punch-in values that Gson maps from snake_case JSON keys through SerializedName, while
 * duration and scholarship map from keys that match their own names.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class PunchInfoData(
        @SerializedName("total_days")
        var totalDays: Int,
        @SerializedName("signin_status")
        var signInStatus: Int,
        @SerializedName("has_received_coin")
        var hasReceived: Boolean,
        var duration: Int,
        @SerializedName("training_duration")
        var campDuration: Int?,    //训练营时长
        var scholarship: String
)
