/*
 * Carries the "succeed" boolean from JSON as punchSuccess inside a BaseBean subclass, and parcels
 * it as a single int.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class NewPunchBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("succeed")
        val punchSuccess: Boolean
    ): Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): NewPunchBean.Data {
                    // Any nonzero int reads as true. writeToParcel only writes 1 or 0, so a round
                    // trip keeps the value.
                    return Data(parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<NewPunchBean.Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (punchSuccess) 1 else 0)
        }
    }
}
