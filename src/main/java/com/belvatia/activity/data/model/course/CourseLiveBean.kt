/*
 * Models the live-stream response for a course: Gson maps the JSON keys named in SerializedName
 * onto the wrapper, its Data and the nested LiveData. Data and LiveData implement Parcelable by
 * hand so they can be passed between Android components; the outer CourseLiveBean does not. Data
 * writes nothing of its own and hands the parcel to LiveData, so the parcel holds only LiveData's
 * seven fields.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CourseLiveBean(val data: Data): BaseBean() {
    data class Data(@SerializedName("live_data") val liveData: LiveData): Parcelable {
        override fun describeContents(): Int = 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only LiveData's fields are written, so createFromParcel must read a LiveData
            // straight away with no header of its own.
            liveData.writeToParcel(parcel, 0)
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(LiveData.CREATOR.createFromParcel(parcel))
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class LiveData(val id: Int,
                        val qid: Int,
                        @SerializedName("cover_url") val cover: String?,
                        @SerializedName("live_name") val title: String?,
                        @SerializedName("live_sd_url") val sdUrl: String?,
                        @SerializedName("live_hd_url") val hdUrl: String?,
                        val length: Int) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Write order is int, int, four nullable strings, int; createFromParcel reads in exactly
         * this order, so changing one side alone shifts values into the wrong fields.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(qid)
            parcel.writeString(cover)
            parcel.writeString(title)
            parcel.writeString(sdUrl)
            parcel.writeString(hdUrl)
            parcel.writeInt(length)
        }

        companion object CREATOR : Parcelable.Creator<LiveData> {
            override fun createFromParcel(parcel: Parcel): LiveData {
                // Kotlin evaluates these arguments left to right, which keeps the reads in the
                // same order as writeToParcel.
                return LiveData(parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(),
                        parcel.readString(), parcel.readString(), parcel.readInt())
            }

            override fun newArray(size: Int): Array<LiveData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
