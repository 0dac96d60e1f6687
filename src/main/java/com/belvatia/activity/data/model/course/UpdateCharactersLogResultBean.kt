/*
 * Holds a response with star and score values plus an info string, and moves its inner Data across
 * Android Parcels. The outer class only adds one data field to BaseBean. Each nullable Int travels
 * as a presence flag followed by the value, and the Parcel constructor reads the fields back in
 * the same order, so writeToParcel and that constructor must always change together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class UpdateCharactersLogResultBean (
    val data: Data
): BaseBean() {
    data class Data (
        @SerializedName("subsection_star")
        val subsectionStar: Int?,

        @SerializedName("content_score")
        val contentScore: Int?,

        @SerializedName("subsection_score")
        val subsectionScore: Int?,

        @SerializedName("content_star")
        val contentStar: Int?,

        @SerializedName("info")
        val info: String
    ): Parcelable {
        // Each nullable Int is preceded by a presence flag
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!
        )

        /**
         * Fields are written in constructor order: subsectionStar, contentScore, subsectionScore,
         * contentStar, then info.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {

            // Example: subsectionStar = 3 writes 1 then 3; null writes only 0, so the reader never
            // reads a value for it.
            if (subsectionStar != null) {
                parcel.writeInt(1)
                parcel.writeInt(subsectionStar)
            }else {
                parcel.writeInt(0)
            }

            if (contentScore != null) {
                parcel.writeInt(1)
                parcel.writeInt(contentScore)
            }else {
                parcel.writeInt(0)
            }

            if (subsectionScore != null) {
                parcel.writeInt(1)
                parcel.writeInt(subsectionScore)
            }else {
                parcel.writeInt(0)
            }

            if (contentStar != null) {
                parcel.writeInt(1)
                parcel.writeInt(contentStar)
            }else {
                parcel.writeInt(0)
            }

            // The Parcel constructor reads this back with !!, so a null string in the Parcel would
            // throw there.
            parcel.writeString(info)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

    }
}
