/*
 * Gson model for a response whose data is a list of video entries; the cover, URLs and finish flag
 * are nullable, while the VIP flag and both ids are not.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class KnowledgePointsBean(
    val data: List<KnowledgePointsVideo>
) : BaseBean() {
    data class KnowledgePointsVideo(
        @SerializedName("video_cover") val cover: String?,
        @SerializedName("hd_url") val hdUrl: String?,
        @SerializedName("is_vip") val isVip: Boolean,
        @SerializedName("is_finish") val isFinish: Boolean?,
        @SerializedName("sd_url") val sdUrl: String?,
        @SerializedName("question_unique_id") val videoUniqueId: Int,
        @SerializedName("video_id") val videoId: Int
    )
}
