/*
 * Wraps a single boolean, read from the JSON key is_show, inside a data object.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SignReceiveScholarshipHintPopBean(
    val data: Data
) : BaseBean() {

    data class Data(
        @SerializedName("is_show")
        val isShow: Boolean
    )

}
