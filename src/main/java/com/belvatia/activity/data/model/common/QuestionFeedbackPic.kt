/*
 * Gson model for an uploaded feedback image's id and URL, plus a device-side path.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class QuestionFeedbackPic(val data: Data): BaseBean() {
    /**
     * The localPath field has no SerializedName, so it can keep the local file beside server
     * values.
     */
    data class Data(@SerializedName("image_id") var id: Long,
                    @SerializedName("image_url") var url: String,
                    var localPath: String?)
}
