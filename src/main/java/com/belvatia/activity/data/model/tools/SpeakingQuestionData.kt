/*
 * Holds one speaking question, filled from JSON through Gson's SerializedName keys and passed
 * between Android components as a Parcelable. writeToParcel flattens the fields in constructor
 * order, and Creator.createFromParcel reads them back in exactly that order, so adding or
 * reordering a field means editing both lists together.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SpeakingQuestionData(var id: Int, var count: Int, var grade: String?, var edition: String?, var stem: String,
                                var translate: String, var check: Boolean, @SerializedName("question_unique_id") var uniqueId: Long,
                                @SerializedName("unit_name") var unitName: String?, @SerializedName("img_path") var imgPath: String,
                                @SerializedName("isrecommended") var isRecommended: Boolean,
                                @SerializedName("max_time") var maxTime: Double,
                                @SerializedName("flow_id") var flowId: String?,
                                @SerializedName("mp3_path") var mp3Path: String,
                                @SerializedName("q_type") var qType: Int,
                                @SerializedName("class_name") var className: String?): Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static Java field, which is where Android's Parcelable
         * machinery looks for it.
         */
        @JvmField
        val CREATOR = Creator()
    }

    /**
     * Only grade, edition, unitName, flowId and className may be written as null; the reader
     * accepts null just for those positions.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(count)
        parcel.writeString(grade)
        parcel.writeString(edition)
        parcel.writeString(stem)
        parcel.writeString(translate)
        // Booleans travel as 1 or 0; the reader treats any nonzero value as true.
        parcel.writeInt(if (check) 1 else 0)
        parcel.writeLong(uniqueId)
        parcel.writeString(unitName)
        parcel.writeString(imgPath)
        parcel.writeInt(if (isRecommended) 1 else 0)
        parcel.writeDouble(maxTime)
        parcel.writeString(flowId)
        parcel.writeString(mp3Path)
        parcel.writeInt(qType)
        parcel.writeString(className)
    }

    /**
     * No file descriptors are among the fields, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<SpeakingQuestionData> {
        override fun createFromParcel(parcel: Parcel): SpeakingQuestionData {
            // Reads must mirror the write order; stem, translate, imgPath and mp3Path use !!, so a
            // null at those positions throws NullPointerException.
            return SpeakingQuestionData(parcel.readInt(), parcel.readInt(),
                    parcel.readString(), parcel.readString(), parcel.readString()!!,
                    parcel.readString()!!, parcel.readInt() != 0, parcel.readLong(),
                    parcel.readString(), parcel.readString()!!, parcel.readInt() != 0,
                    parcel.readDouble(), parcel.readString(), parcel.readString()!!,
                    parcel.readInt(), parcel.readString())
        }

        override fun newArray(size: Int): Array<SpeakingQuestionData?> {
            return arrayOfNulls(size)
        }
    }
}
