/*
 * Models a dictation character-list response whose data holds a nullable list of Word entries,
 * mapped from JSON by Gson field names. Each Word combines fetched fields with practice state such
 * as score, answer, selection and question type. Word is Parcelable so it can be passed between
 * Android components, and writeToParcel and Creator must handle fields in the same order. Stroke
 * counts arrive as a JSON string and are parsed on demand into a cached integer list.
 */
package com.belvatia.activity.data.model.tools

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.data.model.BaseBean

data class DictationListBean(val data: Data) : BaseBean() {
    /**
     * If the character_list key is missing or null in the JSON, list stays null, so callers must
     * handle null as well as empty.
     */
    data class Data(@SerializedName("character_list") var list: List<Word>?)
    data class Word(var id:Int,
                    var qid:Int,
                    var word: String,
                    var pinyin: String,
                    @SerializedName("stroke_num") var stroke: String?,
                    @SerializedName("svg_data") var dictationSvgData: List<DictationSvgData>?,
                    var audio: String,
                    var collected: Boolean,
                    var sectionId: Long = 0,
                    var score: Int = -1,
                    var answer: String? = null,
                    var selected: Boolean = false,
                    var questionType: Int = TYPE_WRITE,
                    var recordType: Int = 0,
                    var isCorrect: Boolean = false) : Parcelable {
        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Word> = Creator()

            const val WRONG = 0
            const val RIGHT = 1

            /**  类型: 1-听写, 2-认读, 3-词语  */
            const val TYPE_WRITE = 1
            const val TYPE_READ = 2
            const val TYPE_TERMS = 3
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them; any change to one side must
         * be mirrored in the other, or later fields are read from the wrong bytes.
         */
        class Creator : Parcelable.Creator<Word> {
            override fun createFromParcel(parcel: Parcel): Word {
                val id = parcel.readInt()
                val qid = parcel.readInt()
                val word = parcel.readString()!!
                val pinyin = parcel.readString()!!
                val stroke = parcel.readString()
                // A flag of 0 means a null list; otherwise the next int is the count, so the
                // sequence 1, 2, a, b yields a two-item list, and 1, 0 yields an empty one.
                val dictationSvgData = if (parcel.readInt() != 0) {
                    var count = parcel.readInt()
                    val list = ArrayList<DictationSvgData>(count)
                    while (count != 0) {
                        list.add(DictationSvgData.CREATOR.createFromParcel(parcel))
                        count--
                    }
                    list
                } else {
                    null
                }
                val audio = parcel.readString()!!
                val collected = parcel.readInt() != 0
                val sectionId = parcel.readLong()
                val score = parcel.readInt()
                val answer = parcel.readString()
                val selected = parcel.readInt() != 0
                val questionType = parcel.readInt()
                val recordType = parcel.readInt()
                val isCorrect = parcel.readInt() != 0
                return Word(id, qid, word, pinyin, stroke, dictationSvgData, audio, collected, sectionId,
                        score, answer, selected, questionType, recordType, isCorrect)
            }

            override fun newArray(size: Int): Array<Word?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Declared in the class body rather than the constructor, so it is left out of equals,
         * hashCode, copy and the parcel, and is rebuilt from stroke after unparcelling.
         */
        private var cachedStrokeNumList: List<Int>? = null

        var strokeNumList: List<Int>?
            get() {
                // Parsed once and then reused; for example, stroke "[3,5]" gives [3, 5]. A parse
                // error caches an empty list, while a null stroke makes Gson return null, so
                // parsing is tried again on the next read.
                if (cachedStrokeNumList == null) {
                    cachedStrokeNumList = try {
                        Gson().fromJson<List<Int>>(stroke, object : TypeToken<List<Int>>() {}.type)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        emptyList()
                    }
                }
                return cachedStrokeNumList
            }
            set(list) {
                // Replaces only the cache; stroke itself is unchanged, so the two values can
                // disagree afterwards.
                cachedStrokeNumList = list
            }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.run {
                writeInt(id)
                writeInt(qid)
                writeString(word)
                writeString(pinyin)
                writeString(stroke)
                // Writes 1, the size and then each item when the list is present, or a single 0
                // when it is null, matching the reader's flag check.
                dictationSvgData?.also {
                    writeInt(1)
                    writeInt(it.size)
                    it.forEach {data->
                        data.writeToParcel(this, 0)
                    }
                }?: writeInt(0)
                writeString(audio)
                writeInt(if (collected) 1 else 0)
                writeLong(sectionId)
                writeInt(score)
                writeString(answer)
                writeInt(if (selected) 1 else 0)
                writeInt(questionType)
                writeInt(recordType)
                writeInt(if (isCorrect) 1 else 0)
            }
        }
    }
}
