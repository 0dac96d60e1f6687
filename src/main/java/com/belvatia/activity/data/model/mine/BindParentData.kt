/*
 * Parent-binding payload; has_bind maps to hasBind, which stays false when the key is absent.
 */
package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName

data class BindParentData(
        @SerializedName("has_bind")
        var hasBind: Boolean = false
)
