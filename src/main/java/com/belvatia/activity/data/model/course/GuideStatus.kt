/*
 * Completion state of a guide, mapped from JSON by Gson and passed between Android components as a
 * Parcelable. The Boolean travels as an int, and the fields are written and read back in the same
 * order: finishStatus, desc, tagId.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class GuideStatus(
    @SerializedName("finish_status")
    var finishStatus: Boolean,
    @SerializedName("desc")
    var desc: String,
    @SerializedName("tag_id")
    var tagId: Int = -1
):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let{
            // Written as 1 for true and 0 for false, and the reader treats any nonzero value as
            // true.
            it.writeInt(if (this.finishStatus) 1 else 0)
            it.writeString(this.desc)
            it.writeInt(this.tagId)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GuideStatus> = object : Parcelable.Creator<GuideStatus> {
            override fun createFromParcel(source: Parcel): GuideStatus {
                // A null desc in the parcel throws at the !!.
                return GuideStatus(source.readInt() != 0, source.readString()!!, source.readInt())
            }

            override fun newArray(size: Int): Array<GuideStatus?> {
                return arrayOfNulls(size)
            }
        }
    }
}
