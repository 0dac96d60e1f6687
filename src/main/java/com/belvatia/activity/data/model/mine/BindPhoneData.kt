/*
 * Maps phone_num and has_binding; because every property has a default, Kotlin generates a no-arg
 * constructor Gson can use.
 */
package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName

data class BindPhoneData(
        @SerializedName("phone_num")
        var phoneNum: String? = null,
        @SerializedName("has_binding")
        var hasBinding: Boolean = false
)
