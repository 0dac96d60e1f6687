/*
 * Gson-mapped response holding an optional list of student style entries; each Parcelable entry
 * maps cover_url to cover and id to videoId.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

/**
 *  student's style video bean
 */
data class StudentStyleBean(var data: List<StudentStyleData>?) : BaseBean() {

    @Parcelize
    data class StudentStyleData(
        @SerializedName("cover_url")
        var cover: String,
        var grade: Int,
        var name: String,
        var province: String,
        var city: String,
        @SerializedName("id")
        var videoId: Int
    ) : Parcelable

}
