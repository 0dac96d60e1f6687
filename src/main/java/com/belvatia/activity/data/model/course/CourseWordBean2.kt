/*
 * Maps a JSON response whose data holds a list of word questions, using Gson and the
 * SerializedName keys, and lets each WordQuestion be passed between Android components as a
 * Parcelable. writeToParcel and Creator.createFromParcel are a matched pair: the reader takes
 * values in exactly the order the writer put them in. Adding or moving a field means changing both
 * methods together. The nullable answer is written behind its own presence flag, while the
 * nullable strings and option list rely on Parcel's own null handling.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CourseWordBean2(
        val data: Data
) : BaseBean() {
    data class Data(
            @SerializedName("word_list")
            val words: ArrayList<WordQuestion>
    )

    data class WordQuestion(
            @SerializedName("qid")
            val qid: Long,
            @SerializedName("id")
            val id: Long,
            @SerializedName("question_type")
            val type: Int,
            @SerializedName("stem")
            val stem: String,
            @SerializedName("word")
            val word: String,
            @SerializedName("word_audio")
            val wordAudio: String,
            @SerializedName("options")
            val options: List<String>?,
            @SerializedName("answer")
            val answer: Int?,
            @SerializedName("word_image")
            val wordImage: String?,
            @SerializedName("word_translate")
            val translate: String?,
            @SerializedName("collected")
            var collected: Boolean,
            var questionType: Int = 3,
            var recordType: Int = 0
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Writes a fixed sequence that createFromParcel reads back one for one. For example, a
         * null answer becomes a single 0, so the reader must skip the value read after it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeLong(qid)
            parcel.writeLong(id)
            parcel.writeInt(type)
            parcel.writeString(stem)
            parcel.writeString(word)
            parcel.writeString(wordAudio)
            // A null options list goes in as Parcel's null marker, and createStringArrayList turns
            // it back into null rather than an empty list.
            parcel.writeStringList(options)
            // presence flag followed by the value when the answer is set
            if (answer != null) {
                parcel.writeInt(1)
                parcel.writeInt(answer)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(wordImage)
            parcel.writeString(translate)
            // Booleans are written as 1 or 0, and the reader treats any non-zero value as true.
            parcel.writeInt(if (collected) 1 else 0)
            parcel.writeInt(questionType)
            parcel.writeInt(recordType)
        }

        class Creator : Parcelable.Creator<WordQuestion> {
            override fun createFromParcel(parcel: Parcel): WordQuestion {
                // Values are read in constructor argument order, which matches the write order.
                // stem, word and wordAudio are asserted non-null with !!, so a parcel holding null
                // for any of them throws here.
                return WordQuestion(
                        parcel.readLong(),
                        parcel.readLong(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.createStringArrayList(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<WordQuestion?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<WordQuestion> = Creator()
        }
    }
}
