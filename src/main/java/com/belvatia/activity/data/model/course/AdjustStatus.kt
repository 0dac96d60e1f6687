/*
 * Wraps a BaseBean response whose data carries one succeed flag from the server JSON.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class AdjustStatus(
    var data: Status
): BaseBean() {
    data class Status(
        @SerializedName("succeed")
        var succeed: Boolean
    )
}
