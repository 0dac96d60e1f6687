/*
 * Row model that a multi-type list adapter can show and that Android can pass around as a
 * Parcelable. The view type depends on unit alone. writeToParcel and Creator.createFromParcel must
 * keep the same field order, because the parcel holds only values.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity

data class SubjectClassWrapper(var unit: String? = null,
                               var clazz: String? = null,
                               var page: String? = null,
                               var clazzId: Int = -1,
                               var finishType: Int = 0,
                               var latestRecord: Boolean = false,
                               var isRecommend: Boolean = false) : Parcelable, MultiItemEntity {

    override fun getItemType(): Int {
        // The literals match the companion constants: unit = null gives CLAZZ (0) even when clazz
        // is set, and any non-null unit gives UNIT (1).
        return if(unit == null) 0 else 1
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unit)
        parcel.writeString(clazz)
        parcel.writeString(page)
        parcel.writeInt(clazzId)
        parcel.writeInt(finishType)
        // Booleans are stored as 1 or 0 and are turned back into Booleans with != 0 in the same
        // slot order.
        parcel.writeInt(if (latestRecord) 1 else 0)
        parcel.writeInt(if (isRecommend) 1 else 0)
    }

    class Creator : Parcelable.Creator<SubjectClassWrapper> {
        override fun createFromParcel(parcel: Parcel): SubjectClassWrapper {
            // Every argument is read from the parcel in constructor order, so the defaults such as
            // clazzId = -1 never apply here.
            return SubjectClassWrapper(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<SubjectClassWrapper?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        const val CLAZZ = 0
        const val UNIT = 1

        @JvmField
        val CREATOR = Creator()
    }
}
