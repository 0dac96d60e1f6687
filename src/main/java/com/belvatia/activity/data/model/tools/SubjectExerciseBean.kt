/*
 * Describes an exercise response whose explanation video can be passed through an Android Parcel.
 * ExplainVideo writes cover, HD URL, the VIP flag as 1 or 0, the optional size, SD URL and video
 * id, and its Parcel constructor reads them back in that order.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubjectExerciseBean(var data: Data) : BaseBean() {
    data class ExplainVideo(
        @SerializedName("video_cover") val cover: String?, @SerializedName("hd_url") val hdUrl: String?,
        @SerializedName("is_vip") val isVip: Boolean, @SerializedName("video_size") val size: Int?,
        @SerializedName("sd_url") val sdUrl: String?, @SerializedName("video_id") val videoId: Int
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) {
                parcel.readInt()
            } else {
                null
            },
            parcel.readString(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(cover)
            parcel.writeString(hdUrl)
            parcel.writeInt(if (isVip) 1 else 0)
            // For a present size, the lambda writes the marker 1 before the outer call writes the
            // value, so size 512 gives 1 then 512. A null size writes only 0.
            parcel.writeInt(size?.let {
                parcel.writeInt(1)
                it
            } ?: 0)
            parcel.writeString(sdUrl)
            parcel.writeInt(videoId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ExplainVideo> {
            override fun createFromParcel(parcel: Parcel): ExplainVideo {
                return ExplainVideo(parcel)
            }

            override fun newArray(size: Int): Array<ExplainVideo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
