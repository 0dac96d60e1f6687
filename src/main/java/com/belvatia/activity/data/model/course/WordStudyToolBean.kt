/*
 * Holds a word-study response that Gson fills from the JSON keys in the SerializedName
 * annotations, and lets it be passed between Android components as a Parcelable. Data wraps a
 * nullable list of WordInfo, and each WordInfo carries a list of MeaningData. Writing is nested:
 * Data writes each WordInfo, which in turn writes each of its MeaningData. Each Parcel constructor
 * reads fields in exactly the order its writeToParcel wrote them, so adding, removing or
 * reordering a field means changing both sides together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class WordStudyToolBean(val data: Data) : BaseBean() {

    data class Data(
        @SerializedName("word_list")
        val list: List<WordInfo>?
    ) : Parcelable {

        /**
         * Reads the null flag first. A zero gives a null list; otherwise it reads the size and
         * then that many WordInfo records. For example, flag 1 with size 2 reads two WordInfo back
         * to back from the same parcel.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) {
                val size = parcel.readInt()
                ArrayList<WordInfo>(size).apply {
                    repeat(size) {
                        add(WordInfo.CREATOR.createFromParcel(parcel))
                    }
                }
            } else {
                null
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // A leading 1 marks a non-null list, followed by its size and items
            if (list != null) {
                parcel.writeInt(1)
                // An empty list writes 1 and then 0, so it comes back as an empty list rather than
                // as null.
                parcel.writeInt(list.size)
                list.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents() = 0

        /**
         * The Parcelable framework uses this companion to rebuild a Data, or an array of them,
         * from a parcel.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel) = Data(parcel)

            override fun newArray(size: Int): Array<Data?> = arrayOfNulls(size)
        }
    }

    data class WordInfo(
        @SerializedName("word")
        val word: String,
        @SerializedName("word_part_of_speech")
        val meaningList: List<MeaningData>,
        @SerializedName("phonetic_symbol_uk")
        val phoneticUK: String?,
        @SerializedName("phonetic_symbol_us")
        val phoneticUS: String?,
        @SerializedName("phonetic_symbol_uk_audio")
        val phoneticUKAudio: String?,
        @SerializedName("phonetic_symbol_us_audio")
        val phoneticUSAudio: String?,
        val translate: String?,
        val id: Int,
        val qid: Int,
        val pictogram: String?,
        val picture: String?,
        val real_figure: String?
    ) : Parcelable {
        /**
         * The word comes first, and the `!!` throws NullPointerException if a null string was
         * written for it. The meaning list has no null flag, so it is always rebuilt as a list,
         * and a size of 0 gives an empty one.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt().let { size ->
                ArrayList<MeaningData>(size).apply {
                    repeat(size) {
                        add(MeaningData.CREATOR.createFromParcel(parcel))
                    }
                }
            },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(word)
            // The size goes before the items so the constructor knows how many MeaningData records
            // to read before the phonetic strings begin.
            parcel.writeInt(meaningList.size)
            meaningList.forEach {
                it.writeToParcel(parcel, 0)
            }
            parcel.writeString(phoneticUK)
            parcel.writeString(phoneticUS)
            parcel.writeString(phoneticUKAudio)
            parcel.writeString(phoneticUSAudio)
            parcel.writeString(translate)
            // id and qid are plain ints placed between the strings. The constructor reads them at
            // the same position, so moving either write shifts every later field.
            parcel.writeInt(id)
            parcel.writeInt(qid)
            parcel.writeString(pictogram)
            parcel.writeString(picture)
            parcel.writeString(real_figure)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<WordInfo> {
            override fun createFromParcel(parcel: Parcel): WordInfo {
                return WordInfo(parcel)
            }

            override fun newArray(size: Int): Array<WordInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    /**
     * All four fields are nullable, and writeString and readString keep a null as null, so a round
     * trip through a parcel preserves missing values.
     */
    data class MeaningData(
        @SerializedName("meaning")
        var meaning: String?,
        @SerializedName("part_of_speech")
        var partOfSpeech: String?,
        @SerializedName("sentence")
        var sentence: String?,
        @SerializedName("sentence_translate")
        var sentenceTrans: String?
    ) : Parcelable {
        /**
         * Reads the four strings in the same order as writeToParcel: meaning, partOfSpeech,
         * sentence, sentenceTrans.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(meaning)
            parcel.writeString(partOfSpeech)
            parcel.writeString(sentence)
            parcel.writeString(sentenceTrans)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<MeaningData> {
            override fun createFromParcel(parcel: Parcel): MeaningData {
                return MeaningData(parcel)
            }

            override fun newArray(size: Int): Array<MeaningData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
