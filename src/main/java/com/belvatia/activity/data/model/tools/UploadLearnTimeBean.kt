/*
 * Parses the response to a learning-time upload, whose data stays nullable so an absent field can
 * be held.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UploadLearnTimeBean(var data: Data?) : BaseBean() {
    /**
     * Reads total, today and receivedScholar from total_length, today_length and has_received.
     */
    data class Data(
        @SerializedName("total_length") var total: Long,
        @SerializedName("today_length") var today: Long,
        @SerializedName("has_received") var receivedScholar: Boolean
    )

}
