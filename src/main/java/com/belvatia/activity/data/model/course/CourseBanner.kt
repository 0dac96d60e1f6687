/*
 * Carries the banner data for a course, which Gson fills from the named JSON keys; url has no
 * annotation, so it is matched by its own name. Like Course, it is parcelled by writing and
 * reading its fields in one fixed order. The nested extraInfo and GuideDialog each follow a 1 or 0
 * presence flag and are rebuilt through their own CREATOR.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 课程banner
 * @property addTeacherTip String?
 * @property extraInfo extraInfo?
 * @property guideDialog GuideDialog?
 * @property signRecordUrl String
 * @property hasAddTeacher Boolean
 * @property entrance String?
 * @property url String?
 */
data class CourseBanner(
        @SerializedName("add_teacher_tip")
        val addTeacherTip: String?,
        @SerializedName("extra_info")
        val extraInfo: extraInfo?,
        @SerializedName("has_add_teacher")
        val hasAddTeacher: Boolean,
        @SerializedName("pop_data")
        val guideDialog: GuideDialog?,
        @SerializedName("sign_record_url")
        val signRecordUrl: String,
        @SerializedName("entrance")
        val entrance: String?,
        val url: String?
): Parcelable {
    /**
     * Mirrors writeToParcel step for step. signRecordUrl is the only string read with !!, so a
     * null at that position throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        // qualified so the class is used, not the property of the same name
        if (parcel.readInt() != 0) com.belvatia.activity.data.model.course.extraInfo.CREATOR.createFromParcel(parcel) else null,
        parcel.readInt() != 0,
        if (parcel.readInt() != 0) GuideDialog.CREATOR.createFromParcel(parcel) else null,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(addTeacherTip)
        // Because extraInfo is a val, the null check smart-casts it, so writeToParcel can be
        // called without !!.
        if (extraInfo != null) {
            parcel.writeInt(1)
            extraInfo.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        // hasAddTeacher is written as 1 or 0 and is read back as true when the int is not zero.
        parcel.writeInt(if (hasAddTeacher) 1 else 0)
        if (guideDialog != null) {
            parcel.writeInt(1)
            guideDialog.writeToParcel(parcel, 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(signRecordUrl)
        parcel.writeString(entrance)
        parcel.writeString(url)
    }

    override fun describeContents(): Int = 0

    /**
     * Android uses this CREATOR to rebuild a CourseBanner from a Parcel and to allocate arrays of
     * the given size.
     */
    companion object CREATOR : Parcelable.Creator<CourseBanner> {
        override fun createFromParcel(parcel: Parcel): CourseBanner {
            return CourseBanner(parcel)
        }

        override fun newArray(size: Int): Array<CourseBanner?> {
            return arrayOfNulls(size)
        }
    }
}
