/*
 * Models a listen-text book response: optional book info plus a catalog of units, each holding
 * sections. Only Section is Parcelable, so it can be passed on its own. writeToParcel and
 * CREATOR.createFromParcel must handle the same seven fields in the same order. Booleans travel as
 * 0/1 ints, and nullable ints travel as a flag followed by the value.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ListenTextListBean(val data: Data?) : BaseBean() {
    /**
     * Within this class, Unit resolves to the nested catalog Unit type below, not kotlin.Unit.
     */
    data class Data(@SerializedName("book_info") val bookInfo: BookInfo?, val catalog: ArrayList<Unit>?)
    data class BookInfo(val id: Int, val title: String, @SerializedName("subtitle") val subTitle: String?, val grade: Int, val term: Int, val subject: Int,
                        @SerializedName("edition_name") val edition: String, val cover: String, val type: Int)
    data class Unit(@SerializedName("unit_id") val unitId: Int, val unit: String, val sections: ArrayList<Section>?) {
        data class Section(var sectionIndex: Int, @SerializedName("section_id") val id: Int,
                           @SerializedName("section_title") val title: String, @SerializedName("time_length") val len: Int?, val locked: Boolean, val skip: Int?, var continued: Boolean) : Parcelable {
            override fun describeContents(): Int {
                return 0
            }

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Field order here is the contract createFromParcel reads back, so any added or
                // reordered field must change both sides.
                parcel.writeInt(sectionIndex)
                parcel.writeInt(id)
                parcel.writeString(title)
                // nullable values are written as a presence flag followed by the value
                parcel.writeInt(len?.let { 1 } ?: 0)
                len?.let { parcel.writeInt(it) }
                parcel.writeInt(if (locked) 1 else 0)
                parcel.writeInt(skip?.let { 1 } ?: 0)
                skip?.let { parcel.writeInt(it) }
                parcel.writeInt(if (continued) 1 else 0)
            }

            companion object CREATOR : Parcelable.Creator<Section> {
                override fun createFromParcel(parcel: Parcel): Section {
                    // Arguments are read positionally in the same order as writeToParcel wrote
                    // them. A mismatch shifts every later field.
                    val s = Section(parcel.readInt(),
                            parcel.readInt(),
                            parcel.readString()!!,
                            if (0 == parcel.readInt()) null else {
                                parcel.readInt()
                            },
                            if (0 == parcel.readInt()) false else true,
                            if (0 == parcel.readInt()) null else {
                                parcel.readInt()
                            },
                            if (0 == parcel.readInt()) false else true)
                    return s
                }

                override fun newArray(size: Int): Array<Section?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
