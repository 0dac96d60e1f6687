/*
 * Holds the share title, description, link and image for a browser screen, read from JSON keys
 * named by SerializedName.
 */
package com.belvatia.activity.data.model.scholar

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

class BrowserActivityShareBean(val data: Data): BaseBean() {
    /**
     * Parcelize generates the Parcelable code, and every field is nullable, so callers must handle
     * a missing value.
     */
    @Parcelize
    data class Data(
        @SerializedName("share_title")
        var defaultShareTitle: String? = null,
        @SerializedName("share_desc")
        var defaultShareDes: String? = null,
        @SerializedName("share_url")
        var defaultShareUrl: String? = null,
        @SerializedName("share_img")
        var shareImg:String? = null,
    ): Parcelable
}
