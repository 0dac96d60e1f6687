/*
 * Holds a title and a url, filled by Gson from the JSON keys of the same names, and passed on as a
 * Parcelable that writes and reads the two strings in title, url order.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CourseJumpInfo(
    @SerializedName("title")
    var title: String,
    @SerializedName("url")
    var url: String
) : Parcelable{
    /**
     * Both fields are non-null, so a null string read from the parcel throws NullPointerException
     * at the !! operator.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(title)
            writeString(url)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CourseJumpInfo> {
        override fun createFromParcel(parcel: Parcel): CourseJumpInfo {
            return CourseJumpInfo(parcel)
        }

        override fun newArray(size: Int): Array<CourseJumpInfo?> {
            return arrayOfNulls(size)
        }
    }
}
