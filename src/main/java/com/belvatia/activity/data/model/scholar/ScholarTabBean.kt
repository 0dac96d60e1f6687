/*
 * Holds a parsed list of tabs built from type_id and type_name, and the list itself is nullable,
 * so callers must check it.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ScholarTabBean(
    val data: List<Tab>?
) : BaseBean() {

    data class Tab(
        @SerializedName("type_id")
        val id: Int,
        @SerializedName("type_name")
        val name: String
    )
}
