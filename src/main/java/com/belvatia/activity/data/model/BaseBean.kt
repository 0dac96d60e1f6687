/*
 * Open base for response models; Gson reads code from the "error_code" key, and millis defaults to
 * -1.
 */
package com.belvatia.activity.data.model

import com.google.gson.annotations.SerializedName

open class BaseBean(
        open var status: Boolean = false,
        @SerializedName("error_code")
        open var code: Int = 0,
        open var error: String = "",
        var serverTime: String = "",
        var millis: Long = -1L
)
