/*
 * Gson model for a two-level feedback category list, where each type may hold its own subtypes.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class QuestionFeedBackTypeList(val data: Data): BaseBean() {

    /**
     * Both list and subList are nullable, so callers must handle a missing array.
     */
    data class Data(@SerializedName("feedback_type_list") val list: List<Type>?)

    /**
     * The selected field has no SerializedName, so it serves as mutable selection state.
     */
    data class Type(@SerializedName("type_name") val name: String,
                    @SerializedName("type_id") val id: Long,
                    @SerializedName("sub_type_list") val subList: List<SubType>?,
                    var selected: Boolean)

    data class SubType(@SerializedName("sub_type_id") val subId: Long,
                       @SerializedName("sub_type_name") val subName: String,
                       var selected: Boolean)
}
