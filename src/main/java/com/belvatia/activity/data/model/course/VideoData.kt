/*
 * Describes a video with its ids, two URL and size pairs, and an expiry, and moves it across
 * Android Parcels. writeToParcel and createFromParcel share one fixed field order with no presence
 * flags, and nullable Strings pass straight through writeString and readString.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class VideoData(
    var id: Int,
    var term: Int,
    var title: String?,
    var grade: Int,
    var image: String?,
    var edition: Int,
    var url: String?,
    var time: String?,
    @SerializedName("expire_time")
    var expireTime: Long,
    var subject: Int,
    var size: Int,
    @SerializedName("sd_size")
    var sdSize: Int,
    @SerializedName("sd_url")
    var sdUrl: String?
) : Parcelable {
    /**
     * This order must match the reads in createFromParcel exactly; swapping two Int fields would
     * still read without error but give wrong values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(term)
        parcel.writeString(title)
        parcel.writeInt(grade)
        parcel.writeString(image)
        parcel.writeInt(edition)
        parcel.writeString(url)
        parcel.writeString(time)
        // expireTime is the only Long, so it uses writeLong; reading it with readInt instead would
        // shift every later field.
        parcel.writeLong(expireTime)
        parcel.writeInt(subject)
        parcel.writeInt(size)
        parcel.writeInt(sdSize)
        parcel.writeString(sdUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<VideoData> {
        override fun createFromParcel(parcel: Parcel): VideoData {
            return VideoData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VideoData?> {
            return arrayOfNulls(size)
        }
    }
}
