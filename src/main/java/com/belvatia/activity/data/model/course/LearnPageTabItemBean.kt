/*
 * Holds per-tab state for the learn page: the selected date text, the current page and sub-page
 * indexes, an optional calendar list and a flag for whether a date was picked.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

class LearnPageTabItemBean() : Parcelable {
    var currentSelectDateStr: String = ""
    var currentPageItem: Int = 0
    var subPageCurrentPageItem: Int = 0
    var subCalendarList: ArrayList<String>? = null
    var pageHadSelectDate = false

    // Only a presence marker is written; the fields are not parcelled.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LearnPageTabItemBean> {
        override fun createFromParcel(parcel: Parcel): LearnPageTabItemBean? {
            // A non-zero marker gives a new instance with defaults (empty date string, indexes 0,
            // null list, false flag). A zero marker gives null.
            return if (parcel.readInt() != 0) LearnPageTabItemBean() else null
        }

        override fun newArray(size: Int): Array<LearnPageTabItemBean?> {
            return arrayOfNulls(size)
        }
    }
}
