/*
 * Describes one daily share item (category, image link, optional template link and id), mapped
 * from JSON and Parcelable so it can be put in a Bundle.
 */
package com.belvatia.activity.data.model.scholar

import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class DailyShareData(var category: Int,
                          @SerializedName("img_url")
                          var imgUrl: String,
                          @SerializedName("templet_url")
                          var template: String?,
                          var id: Int):Parcelable
