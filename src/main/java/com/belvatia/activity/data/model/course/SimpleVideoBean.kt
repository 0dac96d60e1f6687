/*
 * Gson-mapped response holding one video: an id plus an optional title, SD and HD URLs and length.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SimpleVideoBean(val data: Data): BaseBean(){
    data class Data(@SerializedName("video_data") val video: Video)
    /**
     * Either URL may be null, so check before picking a quality.
     */
    data class Video(val id: Int, @SerializedName("video_name") val title: String?, @SerializedName("video_sd_url") val sdUrl: String?, @SerializedName("video_hd_url") val hdUrl: String?, val length: Int?)
}
