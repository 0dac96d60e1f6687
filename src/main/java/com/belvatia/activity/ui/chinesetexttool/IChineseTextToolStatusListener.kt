/*
 * Gives no-op callbacks for title, progress and page changes, which a caller overrides to follow
 * the lesson. It is Parcelable so it can be passed in fragment arguments.
 */
package com.belvatia.activity.ui.chinesetexttool

import android.os.Parcel
import android.os.Parcelable

open class IChineseTextToolStatusListener() : Parcelable {

    open fun onTitleChanged(title: String) {
        // Do nothing.
    }

    open fun onProgressChanged(total: Int, cur: Int) {
        // Do nothing.
    }

    open fun onPageChanged(newPage: Int) {
        // Do nothing.
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker is written. No fields or subclass state are stored.
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IChineseTextToolStatusListener> {
        override fun createFromParcel(parcel: Parcel): IChineseTextToolStatusListener? {
            // A nonzero marker gives a new base listener, which keeps the no-op callbacks.
            // Otherwise the result is null.
            return if (parcel.readInt() != 0) IChineseTextToolStatusListener() else null
        }

        override fun newArray(size: Int): Array<IChineseTextToolStatusListener?> {
            return arrayOfNulls(size)
        }
    }

}
