/*
 * Holds a list of countries parsed from JSON, each with an id, a name, a short name and a code.
 * Gson fills the two names from the keys "c_name" and "r_name". Each Country is Parcelable, so it
 * can be passed between Android components. writeToParcel and Creator.createFromParcel must agree
 * on field order: the int id, then name, simpleName and code as strings.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class GlobalPhoneListBean(
    val data: ArrayList<Country>
) : BaseBean() {

    data class Country(
        val id: Int,
        @SerializedName("c_name")
        val name: String,
        @SerializedName("r_name")
        val simpleName: String,
        val code: String
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeString(name)
            parcel.writeString(simpleName)
            parcel.writeString(code)
        }

        class Creator : Parcelable.Creator<Country> {

            override fun createFromParcel(source: Parcel): Country {
                // Reads fields back in the exact order writeToParcel wrote them, so swapping
                // either side scrambles the strings.
                return Country(source.readInt(), source.readString()!!, source.readString()!!, source.readString()!!)
            }

            override fun newArray(size: Int): Array<Country?> {
                return arrayOfNulls(size)
            }

        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Country> = Creator()
        }

    }
}
