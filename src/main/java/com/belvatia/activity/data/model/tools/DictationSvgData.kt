/*
 * Holds per-character stroke data that Gson fills from JSON, and makes it Parcelable so it can be
 * passed between Android components. writeToParcel and createFromParcel must keep the same field
 * order: stroke, the flag as an int, gifPicture, middleData, strokeData. parseAndGet decodes the
 * comma-separated stroke names, the JSON stroke list and the median JSON, then hands all four
 * results to one callback. Which median form comes back non-null is decided by needShift.
 */
package com.belvatia.activity.data.model.tools

import android.graphics.PointF
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

data class DictationSvgData(
    @SerializedName("stroke")
    var stroke: String = "",
    @SerializedName("is_old")
    var needShift: Boolean = false,
    @SerializedName("gif_picture")
    var gifPicture: String? = "",
    @SerializedName("middle_data")
    var middleData: String? = "",
    @SerializedName("stroke_data")
    var strokeData: String? = ""
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<DictationSvgData> {
        override fun createFromParcel(parcel: Parcel): DictationSvgData {
            // Reads fields in the order writeToParcel writes them; the first string is forced
            // non-null because stroke is non-nullable.
            return DictationSvgData(
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
        }

        override fun newArray(size: Int): Array<DictationSvgData?> {
            return arrayOfNulls(size)
        }
    }

    // Old-format data ("is_old") stores medians as nested coordinate arrays; otherwise they are strings.
    private fun parseMedianData(): List<List<PointF>>? {
        if (!needShift || middleData.isNullOrEmpty()) {
            return null
        }
        // Each innermost list is one point, with x at index 0 and y at index 1, so
        // "[[[1,2],[3,4]]]" gives one median of the points (1,2) and (3,4); a point with fewer
        // than two values makes the index lookup throw.
        val list: List<List<List<Float>>> = Gson().fromJson(middleData, object : TypeToken<List<List<List<Float>>>>() {}.type)
        val listCharacterMedian = arrayListOf<List<PointF>>()
        list.forEach {
            val listMedian = arrayListOf<PointF>()
            it.forEach { l ->
                listMedian.add(PointF(l[0], l[1]))
            }
            listCharacterMedian.add(listMedian)
        }
        return listCharacterMedian
    }

    private fun parseOriMedianData(): List<String>? {
        // This is the reverse of the check in parseMedianData, so only one median form is parsed.
        if (needShift) {
            return null
        }
        return Gson().fromJson(middleData, object : TypeToken<List<String>>() {}.type)
    }

    private fun parseStrokeData(): List<String> {
        if (strokeData.isNullOrEmpty()) return emptyList()
        return Gson().fromJson(strokeData, object : TypeToken<List<String>>() {}.type)
    }

    /**
     * "a,b" gives ["a","b"]; an empty stroke gives an empty list rather than the [""] that split
     * would return.
     */
    private fun parseStrokeNames(): List<String> = if (stroke.isEmpty()) emptyList() else stroke.split(",")

    fun parseAndGet(data: (List<String>, List<String>, List<List<PointF>>?, List<String>?) -> Unit) {
        // Arguments go in the order names, stroke data, point medians, string medians.
        data(parseStrokeNames(), parseStrokeData(), parseMedianData(), parseOriMedianData())
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(stroke)
        // The flag is written as 1 or 0 because createFromParcel reads it back with != 0.
        parcel.writeInt(if (needShift) 1 else 0)
        parcel.writeString(gifPicture)
        parcel.writeString(middleData)
        parcel.writeString(strokeData)
    }
}
