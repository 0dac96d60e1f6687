/*
 * Holds one course record that Gson fills from the JSON keys named in the SerializedName
 * annotations, and lets it pass between Android components as a Parcelable. The Parcel constructor
 * and writeToParcel must read and write the same fields in the same order, because a Parcel
 * carries no field names. The nullable gradeCode and subsectionData each follow an int flag of 1
 * or 0. openStatus and isTraining have no annotation, so Gson matches them by their own names.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Course(
    @SerializedName("id")
    var id: Long,
    @SerializedName("subtitle")
    var subtitle: String,
    @SerializedName("course_name")
    var courseName: String,
    @SerializedName("is_new")
    var isNew: Boolean = false,
    @SerializedName("grade")
    var grade: String?,
    @SerializedName("grade_num")
    var gradeCode: Int?,
    @SerializedName("subject")
    var subject: Int,
    @SerializedName("season")
    var season: String,
    @SerializedName("finished_num")
    var finishedNum: Int,
    var openStatus: Int = 0,
    @SerializedName("start_time")
    var startTime: String,
    @SerializedName("total_subsections")
    var totalSubclass: Int = 0,
    @SerializedName("finished_subsections")
    var finishedSubclass: Int = 0,
    @SerializedName("edition")
    var edition: String?,
    @SerializedName("time_hint")
    var timeHint: String?,
    @SerializedName("subsection_data")
    var subsectionData: SubsectionData?,
    var isTraining: Boolean
): Parcelable {
    /**
     * Reads fields back in writeToParcel's order. The four non-null strings use !!, so a null at
     * any of those positions throws NullPointerException.
     */
    constructor(parcel: Parcel) : this(
            parcel.readLong(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            if (parcel.readInt() != 0) SubsectionData.CREATOR.createFromParcel(parcel) else null,
            parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(subtitle)
        parcel.writeString(courseName)
        parcel.writeInt(if (isNew) 1 else 0)
        parcel.writeString(grade)
        // A null gradeCode writes only 0, so the reader sees 0 and takes null without reading a
        // second int. A gradeCode of 3 writes 1 and then 3.
        if (gradeCode != null) {
            parcel.writeInt(1)
            parcel.writeInt(gradeCode!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(subject)
        parcel.writeString(season)
        parcel.writeInt(finishedNum)
        parcel.writeInt(openStatus)
        parcel.writeString(startTime)
        parcel.writeInt(totalSubclass)
        parcel.writeInt(finishedSubclass)
        parcel.writeString(edition)
        parcel.writeString(timeHint)
        // The nested object is written inline here and is rebuilt by SubsectionData.CREATOR at the
        // same position.
        if (subsectionData != null) {
            parcel.writeInt(1)
            subsectionData!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(if (isTraining) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild a Course from a Parcel or to allocate a typed
     * array.
     */
    companion object CREATOR : Parcelable.Creator<Course> {
        override fun createFromParcel(parcel: Parcel): Course {
            return Course(parcel)
        }

        override fun newArray(size: Int): Array<Course?> {
            return arrayOfNulls(size)
        }
    }
}
