/*
 * Parcelable carrier of two nullable strings, type and info, for passing between Android
 * components.
 */
package com.belvatia.activity.data.model.common

import android.os.Parcel
import android.os.Parcelable

class SubscribeReversedBean(var type:String?,var info:String?  ):Parcelable{
    /**
     * Reads type then info in the same order writeToParcel writes them, or the fields would swap.
     */
    constructor(source: Parcel) : this(
            source.readString(),
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(type)
        writeString(info)
    }

    override fun describeContents() = 0

    companion object {
        /**
         * JvmField exposes CREATOR as the static field Android looks up when rebuilding instances.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SubscribeReversedBean> = object : Parcelable.Creator<SubscribeReversedBean> {
            override fun createFromParcel(source: Parcel): SubscribeReversedBean = SubscribeReversedBean(source)
            override fun newArray(size: Int): Array<SubscribeReversedBean?> = arrayOfNulls(size)
        }
    }
}
