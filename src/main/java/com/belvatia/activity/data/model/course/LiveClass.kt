/*
 * Describes a live class that Gson parses from snake_case keys and that is passed between
 * components as a Parcelable. writeToParcel writes three strings, the status int and then an
 * optional teacher list, and createFromParcel reads the same sequence back, so the two methods
 * must change together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LiveClass(
    @SerializedName("hint_text")
    var hintText: String,
    @SerializedName("class_cover")
    var classCover: String,
    @SerializedName("join_num")
    var joinNum: String,
    @SerializedName("live_status")
    var liveStatus: Int,
    @SerializedName("teacher_info")
    var teachers: List<TeacherInfo>?
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hintText)
        parcel.writeString(classCover)
        parcel.writeString(joinNum)
        parcel.writeInt(liveStatus)
        val teachers = this.teachers
        // presence flag, then size and each teacher
        if (teachers != null) {
            parcel.writeInt(1)
            parcel.writeInt(teachers.size)
            for (info in teachers) {
                info.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<LiveClass> {
        override fun createFromParcel(parcel: Parcel): LiveClass {
            // The three strings are non-null properties, so each read is asserted with !!.
            val hintText = parcel.readString()!!
            val classCover = parcel.readString()!!
            val joinNum = parcel.readString()!!
            val liveStatus = parcel.readInt()
            val teachers: ArrayList<TeacherInfo>?
            if (parcel.readInt() != 0) {
                // Counts down from the written size and reads one TeacherInfo per step; for
                // example, two teachers give a size of 2 and two reads, while a size of 0 yields
                // an empty list rather than null.
                var count = parcel.readInt()
                teachers = ArrayList(count)
                while (count != 0) {
                    teachers.add(TeacherInfo.CREATOR.createFromParcel(parcel) as TeacherInfo)
                    count--
                }
            } else {
                teachers = null
            }
            return LiveClass(hintText, classCover, joinNum, liveStatus, teachers)
        }

        override fun newArray(size: Int): Array<LiveClass?> {
            return arrayOfNulls(size)
        }
    }
}
