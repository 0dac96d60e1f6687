/*
 * Wraps a Gson-parsed response whose nested object carries a nullable is_open flag.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class LearnTabSwitch(
    val data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("is_open")
        val isOpen: Boolean?
    )
}
