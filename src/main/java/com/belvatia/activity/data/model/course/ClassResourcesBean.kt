/*
 * Holds a server reply whose data wraps an optional list of handout files, each with a name, an
 * integer type and a URL, filled by Gson from the SerializedName keys. Both nested classes are
 * Parcelable: the wrapper writes a presence flag and a count, then has each Data write its own
 * fields. Reading replays that sequence through Data.CREATOR, so both sides must keep the same
 * order, since a Parcel stores no field names.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class ClassResourcesBean(
        var data: handoutList
) : BaseBean() {

    data class handoutList(
            @SerializedName("handout_list")
            val handoutList: List<Data>?
    ): Parcelable {
        // Parcel layout: presence flag (1/0), then size and items when present
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() != 0) {
                    // The count was written right after the flag, so it sizes the list before the
                    // items are read one by one.
                    val size = parcel.readInt()
                    val list = ArrayList<Data>(size)
                    repeat(size) {
                        list.add(Data.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    // A zero flag means the list was null when written, so no count follows and
                    // null is kept rather than an empty list.
                    null
                }) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            val list = handoutList
            if (list != null) {
                parcel.writeInt(1)
                parcel.writeInt(list.size)
                for (item in list) {
                    // Items carry no flag of their own, so their layout is exactly what Data's
                    // parcel constructor reads back.
                    item.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<handoutList> {
            override fun createFromParcel(parcel: Parcel): handoutList {
                return handoutList(parcel)
            }

            override fun newArray(size: Int): Array<handoutList?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class Data(
            @SerializedName("file_name")
            var name: String?,
            @SerializedName("file_type")
            var type: Int,
            @SerializedName("file_url")
            var url: String
    ) : Parcelable {

        /**
         * Reads name, type, url in the order writeToParcel writes them; url comes from a non-null
         * String, so the assertion holds for parcels made here.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readInt(),
                parcel.readString()!!) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(type)
            parcel.writeString(url)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object {
        const val HANDOUT_UNIT = 0
        const val HANDOUT_SUBSECTION = 1

        const val TYPE_PDF = 1
        const val TYPE_IMG = 2
    }
}
