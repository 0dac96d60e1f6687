/*
 * Summarises one wrong-note category: counts and a type code read from JSON keys, plus an icon
 * resource and display name derived from that type. The Parcelable support writes the five
 * constructor ints and reads them back in the same order, so writeToParcel and createFromParcel
 * must stay aligned.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.xxb.composition.R

data class WrongNoteData(
        var total: Int,
        @SerializedName("correct_num") var correct: Int,
        @SerializedName("collect_question_num") var collectNum: Int,
        @SerializedName("question_type") var type: Int,
        @SerializedName("has_new_question") var hasNew: Int
) : Parcelable {

    /**
     * Computed on first read and cached in the backing field; an unrecognised type leaves it null,
     * so the lookup runs again on every read.
     */
    var icon: Int? = null
        get() {
            if (field == null) {
                field = when (type) {
                    WRONG_DICTATION -> R.mipmap.ic_wrong_note_dictation
                    WRONG_LISTEN -> R.mipmap.ic_wrong_note_listen
                    WRONG_MATH -> R.mipmap.ic_wrong_note_math
                    WRONG_CHINESE -> R.mipmap.ic_wrong_note_chinese
                    WRONG_WORD -> R.mipmap.ic_wrong_note_word
                    WRONG_ENGLISH -> R.mipmap.ic_wrong_note_english
                    else -> null
                }
            }
            return field
        }

    /**
     * Cached on first read like icon, but an unrecognised type caches a fallback label instead of
     * null.
     */
    var name: String? = null
        get() {
            if (field == null) {
                field = when (type) {
                    WRONG_DICTATION -> "听写汉字"
                    WRONG_LISTEN -> "听力题"
                    WRONG_MATH -> "数学题"
                    WRONG_CHINESE -> "语文题"
                    WRONG_WORD -> "单词"
                    WRONG_ENGLISH -> "英语题"
                    else -> "未知"
                }
            }
            return field
        }

    override fun describeContents() = 0

    /**
     * icon and name are not written; after unparceling they are rebuilt from type.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(total)
        parcel.writeInt(correct)
        parcel.writeInt(collectNum)
        parcel.writeInt(type)
        parcel.writeInt(hasNew)
    }

    companion object CREATOR : Parcelable.Creator<WrongNoteData> {
        override fun createFromParcel(parcel: Parcel) = WrongNoteData(parcel.readInt(), parcel.readInt(), parcel.readInt(),
                parcel.readInt(), parcel.readInt())

        /**
         * Returns an array whose slots all start as null.
         */
        override fun newArray(size: Int) = arrayOfNulls<WrongNoteData>(size)
    }
}
