/*
 * Holds a subject guide popup response. Gson fills the nested Data from snake_case JSON keys
 * through SerializedName, and the outer class adds only that payload to what BaseBean carries.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 科目引导弹窗实体类
 */
data class SubjectGuideBean(
    var data:Data
) : BaseBean(){

    data class Data(
        @SerializedName("to_subject") var toSbject:Int,
        @SerializedName("title") var title:String,
        @SerializedName("content") var content:String,
        @SerializedName("succeed") var succeed:Boolean,
        @SerializedName("has_next_task") var hasNext:Boolean,
        @SerializedName("pop_type") var popupType:Int
    )
}
