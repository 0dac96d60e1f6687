/*
 * Models an exam result response and lets its Data and Record parts travel through an Android
 * Parcel. Data writes the record count, each record, then score, right count, wrong count and
 * time. Its Parcel constructor reads the same sequence back, using Record.CREATOR for each record.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubjectExamResultBean(var data: Data) : BaseBean() {
    data class Data(@SerializedName("question_records") var records: List<Record>, var score: Int,
                    @SerializedName("right_count")var rightCount: Int, @SerializedName("wrong_count") var wrongCount: Int,
                    @SerializedName("time_length") var time: Int) : Parcelable {
        // Records are stored as a count followed by each record's own parcel data
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { count ->
                ArrayList<Record>(count).apply {
                    // Each createFromParcel call consumes exactly two ints, so the count must
                    // match the number of records written or every later field shifts.
                    repeat(count) { add(Record.CREATOR.createFromParcel(parcel)) }
                }
            },
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt())

        /**
         * This order must mirror the Parcel constructor exactly; since all fields are plain ints,
         * swapping any two writes silently swaps their values on read.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(records.size)
            records.forEach { it.writeToParcel(parcel, 0) }
            parcel.writeInt(score)
            parcel.writeInt(rightCount)
            parcel.writeInt(wrongCount)
            parcel.writeInt(time)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel) =
                Data(parcel)

            override fun newArray(size: Int) = arrayOfNulls<Data>(size)
        }
    }

    data class Record(@SerializedName("question_id") var id : Int, var status : Int) : Parcelable {
        override fun describeContents() = 0
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(status)
        }
        companion object CREATOR : Parcelable.Creator<Record> {
            /**
             * Kotlin evaluates arguments left to right, so the first int becomes id and the second
             * becomes status, matching writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel) = Record(parcel.readInt(), parcel.readInt())
            override fun newArray(size: Int) = arrayOfNulls<Record>(size)
        }
    }
}
