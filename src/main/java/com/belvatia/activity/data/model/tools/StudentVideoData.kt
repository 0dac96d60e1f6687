/*
 * Carries one video record for a student, filled by Gson from JSON (course_good_id, expire_time
 * and video_url map onto pid, expireTime and url) and passed between components as a Parcelable.
 * writeToParcel and createFromParcel must use the same field order: two ints, three strings, an
 * int, a long, then a string.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class StudentVideoData(
    var id: Int,
    var grade: Int,
    var name: String,
    var province: String,
    var city: String,
    @SerializedName("course_good_id")
    var pid: Int,
    @SerializedName("expire_time")
    var expireTime: Long,
    @SerializedName("video_url")
    var url: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<StudentVideoData> {
        override fun createFromParcel(parcel: Parcel): StudentVideoData {
            // Reads values in exactly the order writeToParcel writes them, so moving a line on one
            // side shifts every later value, and each !! throws if a string came back null.
            return StudentVideoData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readLong(),
                parcel.readString()!!
            )
        }

        /**
         * Makes the empty typed array that Parcelable containers fill when they unpack a list of
         * these records.
         */
        override fun newArray(size: Int): Array<StudentVideoData?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(grade)
        parcel.writeString(name)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeInt(pid)
        parcel.writeLong(expireTime)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }
}
