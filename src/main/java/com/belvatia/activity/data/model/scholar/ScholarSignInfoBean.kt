/*
 * Wraps one sign-in payload: a duration plus a check_in_task_list that reuses
 * SignAndReceiveBean.CheckInTask, so both responses share one task type.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ScholarSignInfoBean(
    val data: Data
) : BaseBean() {

    data class Data(
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("check_in_task_list")
        val signList: List<SignAndReceiveBean.CheckInTask>
    )
}
