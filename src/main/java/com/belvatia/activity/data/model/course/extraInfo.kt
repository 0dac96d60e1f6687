/*
 * Holds five strings (icon, hint, title, button text and url) that Gson fills from the annotated
 * JSON keys, and can be passed through a Parcel. The Parcel constructor reads them back in the
 * order writeToParcel writes them.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class extraInfo(
    @SerializedName("icon")
    val icon: String,
    @SerializedName("hint")
    val hint: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("button_text")
    val buttonText: String,
    @SerializedName("url")
    val url: String
) :Parcelable{
    /**
     * Each read uses `!!`, so a parcel that carries a null for any of the five strings throws
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(hint)
        parcel.writeString(title)
        parcel.writeString(buttonText)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The framework uses this companion to rebuild an extraInfo or an array of them.
     */
    companion object CREATOR : Parcelable.Creator<extraInfo> {
        override fun createFromParcel(parcel: Parcel): extraInfo {
            return extraInfo(parcel)
        }

        override fun newArray(size: Int): Array<extraInfo?> {
            return arrayOfNulls(size)
        }
    }
}
