package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 推荐课程的model
 */
data class ToolsRecommendItem(var data: RecommendData? = null) {
    /**
     * 接口返回的响应的model
     */
    data class RecommendBean(var data: RecommendData) : BaseBean()

    /**
     * 真正想要的数据的model
     */
    data class RecommendData(
        @SerializedName("class_id") var classId: Long,
        var image: String?,
        var title: String?,
        var subject: Int,
        @SerializedName("good_id") var  pid: Int
    )
}
