/*
 * Gson-mapped response listing edition records, each with its grade, edition and two server flags;
 * the fields are var, so entries can be changed in place.
 */
package com.belvatia.activity.data.model.guide

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SelectRecordList(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("edition_record_list")
        var editionRecordList: List<Record>
    )

    data class Record(
        @SerializedName("record_id")
        var recordId: String,
        @SerializedName("grade")
        var grade: String,
        @SerializedName("grade_code")
        var gradeCode: Int,
        @SerializedName("edition")
        var edition: String,

        /** 是否有效，有效 true，无效 false */
        @SerializedName("is_valid")
        var isValid: Boolean,

        /** 是否是上个选中的版本 */
        @SerializedName("is_last_selected")
        var isLastSelected: Boolean,

        /** 是否正在删除 */
        var deleting: Boolean
    )
}
