/*
 * A parcelable callback that is carried in fragment arguments so the sort presenter can report
 * removed words and an empty word list; both callbacks do nothing here.
 */
package com.belvatia.activity.ui.word.wordstudytool.listener

import android.os.Parcel
import android.os.Parcelable

open class IWordStudyToolGroupListener : Parcelable {
    override fun describeContents() = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only a marker int is written, so unparcelling builds a fresh base instance no matter
        // which subclass was written.
        parcel.writeInt(1)
    }
    open fun onWordsExhausted() {}
    open fun onCurrentWordRemoved() {}

    class ListenerCreator : Parcelable.Creator<IWordStudyToolGroupListener?> {
        override fun createFromParcel(source: Parcel): IWordStudyToolGroupListener? {
            val create = source.readInt() != 0
            return if (create) IWordStudyToolGroupListener() else null
        }
        override fun newArray(size: Int): Array<IWordStudyToolGroupListener?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = ListenerCreator()
    }
}
