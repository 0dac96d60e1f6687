/*
 * Wraps the is_admin flag and moves it across Android Parcels as a single Int, written and read in
 * one step.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class UserStatus(
    @SerializedName("is_admin")
    var isAdmin: Boolean
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored as 1 or 0; createFromParcel reads any nonzero Int as true.
        parcel.writeInt(if (isAdmin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserStatus> {
        override fun createFromParcel(parcel: Parcel): UserStatus {
            return UserStatus(parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<UserStatus?> {
            return arrayOfNulls(size)
        }
    }
}
