/*
 * Holds one sub-section entry parsed by Gson and makes it Parcelable, including an optional nested
 * LiveClass. The secondary constructor reads fields in the same order writeToParcel writes them,
 * and the companion object serves as the CREATOR that Android looks up.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SubsectionData(
    @SerializedName("id")
    var id: Long,
    @SerializedName("score")
    var score: Int,
    @SerializedName("title")
    var title: String,
    @SerializedName("stars")
    var stars: Int,
    @SerializedName("is_exam")
    var isExam: Boolean = false,
    @SerializedName("class_type_name")
    var classTypeName: String,
    @SerializedName("live_lesson_info")
    var liveLessonInfo: LiveClass?
): Parcelable {

    /**
     * Null strings from the parcel become empty strings, so title and classTypeName stay non-null;
     * the final int says whether LiveClass data follows.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()?:"",
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readString()?:"",
        if(parcel.readInt() != 0) LiveClass.CREATOR.createFromParcel(parcel) else null)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeInt(score)
        parcel.writeString(title)
        parcel.writeInt(stars)
        parcel.writeInt(if(isExam) 1 else 0)
        parcel.writeString(classTypeName)
        // Writing 1 before the nested object, or 0 for null, lets the constructor decide whether
        // to call LiveClass.CREATOR or to use null.
        if(liveLessonInfo!=null) {
            parcel.writeInt(1)
            liveLessonInfo?.writeToParcel(parcel,0)
        }else{
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SubsectionData> {
        override fun createFromParcel(parcel: Parcel): SubsectionData {
            return SubsectionData(parcel)
        }

        override fun newArray(size: Int): Array<SubsectionData?> {
            return arrayOfNulls(size)
        }
    }
}
