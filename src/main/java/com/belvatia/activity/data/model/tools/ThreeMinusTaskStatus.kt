package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 *  三减一加奖励
 */
data class ThreeMinusTaskStatus(
    @SerializedName("data")
    var state: Boolean
) : BaseBean()
