/*
 * Parcels TeacherInfo by hand. writeToParcel writes icon, name and type as three strings, and
 * CREATOR reads them back in that same order into the constructor.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

/**
 * A teacher of a course or live class: avatar, name and role, as LiveClassTeacherView shows them.
 */
data class TeacherInfo(
    var icon: String?,
    var name: String?,
    var type: String?
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must match the read order in createFromParcel. Swapping any two writes
        // would swap those fields after unparcelling.
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TeacherInfo> = object : Parcelable.Creator<TeacherInfo> {
            override fun createFromParcel(parcel: Parcel): TeacherInfo {
                return TeacherInfo(parcel.readString(), parcel.readString(), parcel.readString())
            }

            override fun newArray(size: Int): Array<TeacherInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
