/*
 * Adapts a parcelable record to the LinkItem interface by mapping column onto col and position
 * onto q_num, so each pair of names shares one backing value.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.belvatia.activity.widget.linklineview.LinkItem

data class LinkLineData(override var content: String, var q_num: Int, override var type: Int, var col: Int, override var row: Int) :
    LinkItem, Parcelable {
    override var column: Int
        get() = col
        set(value) {
            col = value
        }
    override var position: Int
        get() = q_num
        set(value) {
            q_num = value
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes q_num and col directly, because column and position have no storage of their own and
     * round-trip through these two fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(q_num)
        parcel.writeInt(type)
        parcel.writeInt(col)
        parcel.writeInt(row)
    }

    companion object CREATOR : Parcelable.Creator<LinkLineData> {
        override fun createFromParcel(parcel: Parcel): LinkLineData {
            // content is a non-null property, so its readString result is asserted non-null; the
            // four ints follow the same order as the write.
            return LinkLineData(
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<LinkLineData?> {
            return arrayOfNulls(size)
        }
    }
}
