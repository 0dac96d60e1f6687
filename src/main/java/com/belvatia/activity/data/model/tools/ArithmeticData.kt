/*
 * Holds one chapter record that Gson fills from snake_case JSON keys and that Android passes
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, or every later field is read from the wrong slot. The nullable
 * section list is framed by a presence flag and then a count. CREATOR sends unparceling through
 * the Parcel constructor.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ArithmeticData(
        var id: Int = 0,
        var chapter: String = "",
        var term: Int = 1,
        var grade: Int = 1,
        var edition: Int = 1,
        @SerializedName("cover_url")
        var coverUrl: String = "",
        @SerializedName("one_star")
        var oneStar: Int = 0,
        @SerializedName("two_star")
        var twoStar: Int = 0,
        @SerializedName("three_star")
        var threeStar: Int = 0,
        @SerializedName("on_line")
        var onLine: Boolean = false,
        var section: List<SectionBean>? = null
) : Parcelable {
    /**
     * The reads mirror writeToParcel field by field, and the !! on each readString relies on
     * chapter and coverUrl being written from their non-null properties.
     */
    constructor(source: Parcel) : this(
            source.readInt(),
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readString()!!,
            source.readInt(),
            source.readInt(),
            source.readInt(),
            source.readInt() != 0,
            if (source.readInt() != 0) {
                // Section list is written as a size followed by each item via writeParcelable
                val size = source.readInt()
                val list = ArrayList<SectionBean>(size)
                // Reads exactly the count written ahead of the items, and loads each SectionBean
                // with this class's class loader.
                repeat(size) {
                    list.add(source.readParcelable<SectionBean>(ArithmeticData::class.java.classLoader) as SectionBean)
                }
                list
            } else null
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(id)
        writeString(chapter)
        writeInt(term)
        writeInt(grade)
        writeInt(edition)
        writeString(coverUrl)
        writeInt(oneStar)
        writeInt(twoStar)
        writeInt(threeStar)
        // The Boolean travels as 1 or 0, and the reader treats any nonzero value as true.
        writeInt((if (onLine) 1 else 0))
        // A list of two sections writes 1, 2, item, item, and null writes only 0. An empty list
        // writes 1, 0 and comes back as an empty list, not null.
        if (section != null) {
            writeInt(1)
            writeInt(section!!.size)
            for (s in section!!) {
                writeParcelable(s, flags)
            }
        } else {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArithmeticData> = object : Parcelable.Creator<ArithmeticData> {
            override fun createFromParcel(source: Parcel): ArithmeticData = ArithmeticData(source)
            override fun newArray(size: Int): Array<ArithmeticData?> = arrayOfNulls(size)
        }
    }
}
