/*
 * Response whose data holds one is_done flag, which Gson maps to isDone.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class VideoTaskStatusBean (var data: Data) : BaseBean() {
    data class Data (
        @SerializedName("is_done")
        var isDone : Boolean
    )
}
