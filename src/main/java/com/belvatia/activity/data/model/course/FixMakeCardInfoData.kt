/*
 * Single nullable flag mapped from the JSON succeed key into status.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

data class FixMakeCardInfoData (
        @SerializedName("succeed")
        var status: Boolean?
)
