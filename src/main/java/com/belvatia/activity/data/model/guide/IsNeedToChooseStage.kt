/*
 * Gson-mapped response whose data object carries a single boolean read from the JSON key
 * need_select.
 */
package com.belvatia.activity.data.model.guide

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class IsNeedToChooseStage(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("need_select")
        val needSelect: Boolean
    )
}
