/*
 * Brand-update response whose BrandUpdateData is Parcelable, so it can be passed through Android
 * Parcels. The secondary constructor and writeToParcel must keep the same order: a presence flag
 * and int for studyDays, then classNum as a string, then a presence flag and 1/0 int for
 * hadGetRedPage. CREATOR rebuilds instances through that constructor.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class BrandUpdateBean(val data: BrandUpdateData) : BaseBean() {
    data class BrandUpdateData(
            @SerializedName("study_days")
            var studyDays: Int?,
            @SerializedName("class_num")
            var classNum: String?,
            @SerializedName("has_get_wallet")
            var hadGetRedPage: Boolean?
    ) : Parcelable {
        // Nullable values are stored as a presence flag (1/0) followed by the value.
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) parcel.readInt() else null,
                parcel.readString(),
                if (parcel.readInt() != 0) parcel.readInt() != 0 else null) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Copied to a local because a mutable property cannot be smart-cast to non-null after
            // the null check.
            val studyDays = studyDays
            if (studyDays != null) {
                parcel.writeInt(1)
                parcel.writeInt(studyDays)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(classNum)
            val hadGetRedPage = hadGetRedPage
            if (hadGetRedPage != null) {
                parcel.writeInt(1)
                // Example: hadGetRedPage false writes 1 then 0, which the constructor reads back
                // as non-null false.
                parcel.writeInt(if (hadGetRedPage) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BrandUpdateData> {
            override fun createFromParcel(parcel: Parcel): BrandUpdateData {
                return BrandUpdateData(parcel)
            }

            override fun newArray(size: Int): Array<BrandUpdateData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
