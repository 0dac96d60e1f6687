/*
 * Gson response model carrying a user's paid-training flag, status code and camp student count.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class PaidCampUserBean(
        val data: Data
): BaseBean() {
    /**
     * Kotlin property names differ from the JSON keys, so parsing relies on each SerializedName.
     */
    data class Data(
        @SerializedName("is_paid_train") val isPaidUser: Boolean,
        @SerializedName("user_status") val userStatus: Int,
        @SerializedName("student_count") val campStudents: Int
    )
}
