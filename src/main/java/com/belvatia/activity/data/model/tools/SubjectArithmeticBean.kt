/*
 * Wraps a response payload holding the star thresholds and question list for an arithmetic
 * exercise. The inner Data class implements Parcelable as a count-prefixed list: three star ints,
 * then the question count, then each question. The Parcel constructor reads the values back in
 * that same order.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubjectArithmeticBean(
    var data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("one_star")
        var oneStar: Int,
        @SerializedName("two_star")
        var twoStar: Int,
        @SerializedName("three_star")
        var threeStar: Int,
        @SerializedName("question_list")
        var questions: List<SectionBean.TopicBean>
    ) : Parcelable {
        /**
         * The unchecked cast treats a list built from nullable readParcelable results as a
         * non-null list.
         */
        @Suppress("UNCHECKED_CAST")
        constructor(parcel: Parcel) : this(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                arrayListOf<SectionBean.TopicBean?>().apply {
                    // Counting 0 until n gives n, so this repeats once per question written.
                    repeat((0 until parcel.readInt()).count()) {
                        add(parcel.readParcelable(Data::class.java.classLoader))
                    }
                } as List<SectionBean.TopicBean>)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                writeInt(oneStar)
                writeInt(twoStar)
                writeInt(threeStar)
                // The size goes before the items so the reader knows how many parcelables to read.
                writeInt(questions.size)
                questions.forEach {
                    writeParcelable(it, flags)
                }
            }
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
