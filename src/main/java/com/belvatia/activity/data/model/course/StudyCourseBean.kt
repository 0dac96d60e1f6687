/*
 * StudyCourseBean holds one course entry that Gson fills from JSON through the serialized names,
 * and implements Parcelable so it can be passed inside an Android Parcel. writeToParcel writes the
 * fields in a fixed order, putting a 1 or 0 presence flag before each nullable Boolean, Int, Long
 * and the nested LiveLessonInfo. The Parcel constructor reads the same sequence back, and CREATOR
 * hands parcels to that constructor. Strings are written without a flag because Parcel.writeString
 * accepts null. Adding, removing or reordering a field means changing both the writer and the
 * reader in the same way.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 *
 * 课程信息
 *
 */
data class StudyCourseBean(
    @SerializedName("subsection_type_name")
    var classTypeName: String?,
    @SerializedName("course_name")
    var courseName: String?,
    @SerializedName("is_exam")
    var isExam: Boolean?,
    @SerializedName("online")
    var onLine: Boolean?,
    @SerializedName("lock")
    var lock: Boolean?,
    @SerializedName("is_xby_course")
    var isXbyCourse: Boolean?,
    @SerializedName("score")
    var score: Int?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("course_id")
    var courseId: Long?,
    @SerializedName("subject")
    var subject: Int?,
    @SerializedName("stars")
    var stars: Int?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("subject_name")
    var subjectName: String?,

    @SerializedName("course_status")
    var courseStatus: Int?, //课程的当前状态

    @SerializedName("live_lesson_info")
    var liveInfo: LiveLessonInfo?
) : Parcelable {
    /**
     * Arguments are evaluated left to right, so each readInt flag is taken before its value. A
     * flag of 1 followed by 1 gives true, and 1 followed by 0 gives false. A flag of 0 gives null
     * and reads no value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) parcel.readInt() else null,
        parcel.readString(),
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readInt() else null,
        if (parcel.readInt() != 0) LiveLessonInfo.CREATOR.createFromParcel(parcel) else null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(classTypeName)
        parcel.writeString(courseName)
        // Booleans take two ints when present: isExam = false writes 1, 0. A null isExam writes
        // only 0, so the stream is one int shorter.
        if (isExam != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isExam!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (onLine != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (onLine!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (lock != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (lock!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        if (isXbyCourse != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isXbyCourse!!) 1 else 0)
        } else {
            parcel.writeInt(0)
        }


        if (score != null) {
            parcel.writeInt(1)
            parcel.writeInt(score!!)
        } else {
            parcel.writeInt(0)
        }
        // id and courseId are written with writeLong, so the reader must use readLong. A size
        // mismatch would shift every later read.
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id!!)
        } else {
            parcel.writeInt(0)
        }
        if (courseId != null) {
            parcel.writeInt(1)
            parcel.writeLong(courseId!!)
        } else {
            parcel.writeInt(0)
        }
        if (subject != null) {
            parcel.writeInt(1)
            parcel.writeInt(subject!!)
        } else {
            parcel.writeInt(0)
        }
        if (stars != null) {
            parcel.writeInt(1)
            parcel.writeInt(stars!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(title)
        parcel.writeString(subjectName)
        if (courseStatus != null) {
            parcel.writeInt(1)
            parcel.writeInt(courseStatus!!)
        } else {
            parcel.writeInt(0)
        }

        // The nested object is written inline after its flag. The constructor rebuilds it with
        // LiveLessonInfo.CREATOR, so LiveLessonInfo's own read and write order must match as well.
        if (liveInfo != null) {
            parcel.writeInt(1)
            liveInfo!!.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }

    }

    /**
     * Returns 0 because no special contents flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<StudyCourseBean> {
            override fun createFromParcel(parcel: Parcel): StudyCourseBean {
                return StudyCourseBean(parcel)
            }

            // Creates a typed array of the requested size with every slot null, for the framework
            // to fill when unparcelling arrays.
            override fun newArray(size: Int): Array<StudyCourseBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
