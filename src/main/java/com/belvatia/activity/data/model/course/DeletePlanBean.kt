/*
 * Wraps a BaseBean response whose nested data holds one id, read from the selected_record_id key.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class DeletePlanBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("selected_record_id") val id: String
    )
}
