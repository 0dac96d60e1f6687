/*
 * Gson-mapped response for one page of a story list: the bean wraps a Data page whose optional
 * stories list holds StoryInfo items, which are Parcelable so they can move between Android
 * components.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean
import kotlinx.android.parcel.Parcelize

data class StoryListBean(val data: Data) : BaseBean() {

    /**
     * Only expireDays and stories are nullable, so callers must check them before use.
     */
    data class Data(val page: Int,
                    @SerializedName("next_page_number") val nextPage: Int,
                    @SerializedName("has_next") val hasNext: Boolean,
                    @SerializedName("time_remain") val expireDays: Int?,
                    @SerializedName("story_info") val stories: ArrayList<StoryInfo>?)

    @Parcelize
    data class StoryInfo(val id: Int, val title: String, val cover: String,
                         val length: Int, val unlock: Boolean, val skip: Int?,
                         var continued: Boolean) : Parcelable
}
