/*
 * Gson response model extending BaseBean: is_updated fills isUpdated, plus a grade and an optional
 * data string.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UploadUserInfoBean(
    @SerializedName("is_updated") var isUpdated: Boolean = false,
    var grade: Int,
    var data: String?
) : BaseBean()
