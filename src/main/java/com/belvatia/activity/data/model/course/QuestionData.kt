/*
 * Wraps one question record (key, unique id, nested FieldsBean and log text) for both Gson parsing
 * and Parcelable transfer. Each nullable object is written after an int flag, 1 for present and 0
 * for absent, and Creator reads that flag before deciding whether to read the value.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class QuestionData(var pk: Int = 0,
                        @SerializedName("question_unique_id")
                        var uniqueId: Long?,
                        var fields: FieldsBean? = null,
                        @SerializedName("log")
                        var qlog: String? = null): Parcelable {
    class Creator : Parcelable.Creator<QuestionData> {
        override fun createFromParcel(source: Parcel): QuestionData {
            return QuestionData(
                source.readInt(),
                source.readInt().let {
                    if(it != 0) {
                        source.readLong()
                    }else
                        null
                },
                source.readInt().let {
                    if(it != 0) {
                        // The nested FieldsBean is read inline from the same parcel, mirroring
                        // it.writeToParcel(dest, 0).
                        FieldsBean.CREATOR.createFromParcel(source)
                    }else
                        null
                },
                source.readString()
            )
        }

        override fun newArray(size: Int): Array<QuestionData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pk)
        // nullable values are preceded by a presence flag
        uniqueId?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        }?: let {
            dest.writeInt(0)
        }
        fields?.let {
            dest.writeInt(1)
            it.writeToParcel(dest, 0)
        }?: let {
            dest.writeInt(0)
        }
        // qlog needs no flag because writeString itself encodes null.
        dest.writeString(qlog)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<QuestionData> = Creator()
    }
}
