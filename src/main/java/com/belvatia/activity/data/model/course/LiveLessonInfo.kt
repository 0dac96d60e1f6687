/*
 * Describes a live lesson (hint text, cover, status, time, join count and teachers) that Gson
 * fills from JSON and that can be parcelled between Android components. Every field is nullable.
 * Strings go through writeString and readString, which carry null themselves, while liveStatus and
 * teachList are each preceded by an int flag that is 1 when present and 0 when null.
 * createFromParcel reads in the order writeToParcel writes (hintText, classOver, status, liveTime,
 * joinNum, teachers), and each teacher record is handled by TeacherInfo's own writeToParcel and
 * CREATOR.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class LiveLessonInfo(
    @SerializedName("hint_text")
    var hintText: String?,
    @SerializedName("class_cover")
    var classOver: String?,
    @SerializedName("live_status")
    var liveStatus: Int?,
    @SerializedName("live_time")
    var liveTime: String?,
    @SerializedName(value = "join_num")
    var joinNum: String?,
    @SerializedName("teacher_info")
    var teachList: List<TeacherInfo>?
): Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LiveLessonInfo> = object : Parcelable.Creator<LiveLessonInfo> {
            override fun createFromParcel(parcel: Parcel): LiveLessonInfo {
                return LiveLessonInfo(
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        parcel.readInt()
                    } else {
                        null
                    },
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) {
                        // The size follows the flag, then that many TeacherInfo records. An empty
                        // list is written as flag 1 and size 0 and comes back empty, not null.
                        val size = parcel.readInt()
                        // The list is pre-sized to the count read from the parcel.
                        val list = ArrayList<TeacherInfo>(size)
                        for (i in 0 until size) {
                            list.add(
                                TeacherInfo.CREATOR.createFromParcel(parcel)
                            )
                        }
                        list
                    } else {
                        null
                    }
                )
            }

            override fun newArray(size: Int): Array<LiveLessonInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(hintText)
        parcel.writeString(classOver)
        if (liveStatus != null) {
            parcel.writeInt(1)
            // The branch has already checked for null. The `?: 0` is there only because a var
            // property cannot be smart-cast, so it never changes the value written.
            parcel.writeInt(liveStatus ?: 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(liveTime)
        parcel.writeString(joinNum)
        if (teachList != null) {
            parcel.writeInt(1)
            // teachList is a var, so it is re-read with safe calls. The count is written before
            // the records so the reader knows how many TeacherInfo entries to take.
            parcel.writeInt(teachList?.size ?: 0)
            teachList?.forEach {
                it.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }
}
