/*
 * Open listener for a word-study tool whose status and progress callbacks do nothing until
 * overridden. Parceling works as in IKnowCharacterToolStatusListener: the parcel holds only the
 * int 1, and reading any value but 0 gives a new base instance.
 */
package com.belvatia.activity.ui.base

import android.os.Parcel
import android.os.Parcelable

open class IWordStudyToolStatusListener() : Parcelable {

    open fun onStatusChanged(status: Int) {}
    open fun onProgressChanged(finished: Int, total: Int) {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    companion object {
        @JvmField
        val CREATOR = IWordStudyCreator()
    }

    class IWordStudyCreator : Parcelable.Creator<IWordStudyToolStatusListener> {

        override fun createFromParcel(`in`: Parcel): IWordStudyToolStatusListener? {
            return if (`in`.readInt() == 0) null else IWordStudyToolStatusListener()
        }

        override fun newArray(size: Int): Array<IWordStudyToolStatusListener?> {
            return arrayOfNulls(size)
        }
    }
}
