/*
 * Models a word-list response for Gson and lets each Word and Question travel through an Android
 * Parcel. Some JSON keys map to fields through SerializedName, and the rest match by field name. A
 * Question wraps one Word plus a type. Its parcel form is the Word's fields followed by that int,
 * so it reuses Word's writeToParcel and CREATOR in that same order. A Word's state fields
 * (questionType, recordType, selected, collected, score, star, time) are mutable and have
 * constructor defaults.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class CourseWordBean(val data: Data): BaseBean() {

    data class Data(@SerializedName("word_list")
                    val words: ArrayList<Word>)

    /**
     * The parcel layout is fixed: 2 ints, then 8 strings, then 8 ints, with booleans written as 0
     * or 1.
     */
    data class Word(val id: Int,
                    val qid: Int,
                    val word: String,
                    var img: String?,
                    @SerializedName("phonetic_symbol_uk")
                    val phoneticUK: String?,
                    @SerializedName("phonetic_symbol_us")
                    val phoneticUS: String?,
                    @SerializedName("phonetic_symbol_uk_audio")
                    val phoneticUKAudio: String?,
                    @SerializedName("phonetic_symbol_us_audio")
                    val phoneticUSAudio: String?,
                    @SerializedName("word_part_of_speech")
                    val speech: String?,
                    val translate: String,
                    var questionType: Int = Question.TYPE_SPELL,
                    // 0 sentence 1 word
                    var recordType: Int = SENTENCE,
                    var selected: Boolean = false,
                    var collected: Boolean = false,
                    var type: Int,
                    var score: Int = -1,
                    var star: Int = 0,
                    var time: Int = 30): Parcelable {

        override fun describeContents(): Int = 0

        /**
         * The write order must match the read order in CREATOR exactly. A field added in one place
         * but not at the same position in the other shifts every later value into the wrong field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            parcel.writeInt(qid)
            parcel.writeString(word)
            parcel.writeString(img)
            parcel.writeString(phoneticUK)
            parcel.writeString(phoneticUS)
            parcel.writeString(phoneticUKAudio)
            parcel.writeString(phoneticUSAudio)
            parcel.writeString(speech)
            parcel.writeString(translate)
            parcel.writeInt(questionType)
            parcel.writeInt(recordType)
            // Booleans are written as 1 or 0, and createFromParcel turns any nonzero int back into
            // true.
            parcel.writeInt(if (selected) 1 else 0)
            parcel.writeInt(if (collected) 1 else 0)
            parcel.writeInt(type)
            parcel.writeInt(score)
            parcel.writeInt(star)
            parcel.writeInt(time)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Word> = object : Parcelable.Creator<Word> {
                override fun createFromParcel(input: Parcel): Word {
                    // Reads the values by position, in the order writeToParcel wrote them. word
                    // and translate are asserted non-null with !!, so a null string in either slot
                    // throws NullPointerException.
                    return Word(input.readInt(), input.readInt(), input.readString()!!, input.readString(),
                            input.readString(), input.readString(), input.readString(), input.readString(),
                            input.readString(), input.readString()!!, input.readInt(), input.readInt(), input.readInt() != 0,
                            input.readInt() != 0, input.readInt(), input.readInt(), input.readInt(), input.readInt())
                }

                override fun newArray(size: Int): Array<Word?> {
                    return arrayOfNulls(size)
                }
            }

            const val SENTENCE = 0

            const val WORD = 1
        }
    }

    data class Question(val word: Word,
                        val type: Int): Parcelable {

        override fun describeContents(): Int = 0

        /**
         * Writes the Word's fields first and type last. The flags are not passed on, which changes
         * nothing because Word's writeToParcel never reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            word.writeToParcel(parcel, 0)
            parcel.writeInt(type)
        }

        companion object {

            @JvmField
            val CREATOR: Parcelable.Creator<Question> = object : Parcelable.Creator<Question> {
                override fun createFromParcel(input: Parcel): Question {
                    // Word.CREATOR consumes exactly what Word.writeToParcel wrote, so the next int
                    // read lands on type.
                    return Question(Word.CREATOR.createFromParcel(input), input.readInt())
                }

                override fun newArray(size: Int): Array<Question?> {
                    return arrayOfNulls(size)
                }
            }

            // 语音
            const val TYPE_VOICE = 0

            // 英译汉
            const val TYPE_ENGLISH_TO_CHINESE = 2

            // 拼写
            const val TYPE_SPELL = 3

            // 汉译英
            const val TYPE_CHINESE_TO_ENGLISH = 1
        }
    }
}
