/*
 * Guide dialog content that Gson maps from JSON and that Android can pass between components as a
 * Parcelable. writeToParcel writes the seven strings and then the two ints in constructor order,
 * and CREATOR reads them back in exactly that order, so both lists must change together. tagId
 * defaults to -1 when the constructor is called without it.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GuideDialog(
    @SerializedName("teacher_icon")
    var teacherIcon: String,
    @SerializedName("teacher_name")
    var teacherName: String,
    @SerializedName("tip")
    var tip: String,
    @SerializedName("title")
    var title: String,
    @SerializedName("warning")
    var warning: String,
    @SerializedName("button_content")
    var buttonContent: String,
    @SerializedName("desc")
    var desc: String,
    @SerializedName("type")
    var type: Int,
    @SerializedName("tag_id")
    var tagId: Int = -1
):Parcelable{
    /**
     * No file descriptors are held, so no content flags are reported.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order is the wire format, because readers take values by position and not by field
        // name.
        parcel.let{
            it.writeString(this.teacherIcon)
            it.writeString(this.teacherName)
            it.writeString(this.tip)
            it.writeString(this.title)
            it.writeString(this.warning)
            it.writeString(this.buttonContent)
            it.writeString(this.desc)
            it.writeInt(this.type)
            it.writeInt(this.tagId)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuideDialog> = object : Parcelable.Creator<GuideDialog> {
            override fun createFromParcel(source: Parcel): GuideDialog {
                // Each !! turns a null string from the parcel into a NullPointerException, since
                // every string field is non-null.
                return GuideDialog(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt(),
                    source.readInt())
            }

            // Arrays used for bulk unparceling start filled with nulls.
            override fun newArray(size: Int): Array<GuideDialog?> {
                return arrayOfNulls(size)
            }
        }
    }
}
