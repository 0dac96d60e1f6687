/*
 * Holds a character-list response that Gson fills using the SerializedName keys, and lets it
 * travel as a Parcelable. Data is the root: it writes its own scalars, hands the same parcel to
 * CourseWordInfo, then writes a count followed by each ItemDetailBean. CourseWordInfo follows the
 * same pattern, writing a count and then each SectionWord. Each parcel constructor reads back in
 * exactly that order, so any field added to or reordered in writeToParcel must be mirrored in the
 * matching constructor. Nested objects are written inline with no type tag, so the reader must
 * already know which class comes next.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

class KnowCharactersListBean(
    val data: Data
) : BaseBean() {
    data class Data(
        @SerializedName("title") val title: String,
        @SerializedName("btn_text") val btnText: String,
        @SerializedName("finish_num") val finishNum: Int,
        @SerializedName("total_num") val totalNum: Int,
        @SerializedName("course_word_info") val courseWordInfo: CourseWordInfo,
        @SerializedName("word_list") val charactersList: List<ItemDetailBean>
    ) : Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; the !! makes a null title or
         * button text throw instead of producing a Data.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(), parcel.readInt(),
            CourseWordInfo(parcel),
            mutableListOf<ItemDetailBean>().apply {
                // The count written before the items tells how many ItemDetailBean records follow;
                // a count of 0 gives an empty list and reads no item bytes.
                val count = parcel.readInt()
                repeat(count) {
                    add(ItemDetailBean(parcel))
                }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(btnText)
            parcel.writeInt(finishNum)
            parcel.writeInt(totalNum)
            // Written inline rather than through writeParcelable, so CourseWordInfo(parcel) in the
            // constructor can read it back directly without a class name.
            courseWordInfo.writeToParcel(parcel, 0)
            parcel.writeInt(charactersList.size)
            charactersList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android locates a Parcelable's creator through a static field named CREATOR, which this
         * named companion object supplies.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class CourseWordInfo(
        @SerializedName("course_info") val courseInfo: String,
        @SerializedName("section_word_list") val sectionWordList: List<SectionWord>
    ) : Parcelable {
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            mutableListOf<SectionWord>().apply {
                // Same count-then-items layout as Data's word list; for example, a count of 2
                // reads exactly two SectionWord records before returning.
                val count = parcel.readInt()
                repeat(count) {
                    add(SectionWord(parcel))
                }
            }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(courseInfo)
            parcel.writeInt(sectionWordList.size)
            sectionWordList.forEach {
                it.writeToParcel(parcel, 0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CourseWordInfo> {
            override fun createFromParcel(parcel: Parcel): CourseWordInfo {
                return CourseWordInfo(parcel)
            }

            override fun newArray(size: Int): Array<CourseWordInfo?> {
                return arrayOfNulls(size)
            }
        }

    }

    data class SectionWord(
        @SerializedName("word") val word: String,
        @SerializedName("high_light") val highLight: Boolean
    ) : Parcelable {
        /**
         * The boolean travels as an int: writeToParcel stores 1 for true and 0 for false, and any
         * nonzero value reads back as true.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt() != 0
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(word)
            parcel.writeInt(if (highLight) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SectionWord> {
            override fun createFromParcel(parcel: Parcel): SectionWord {
                return SectionWord(parcel)
            }

            override fun newArray(size: Int): Array<SectionWord?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ItemDetailBean(
        @SerializedName("question_unique_id") val questionUniqueId: Int,
        @SerializedName("question_mix_id") val questionMixId: String?,
        @SerializedName("word") val word: String,
        @SerializedName("score") val score: Int,
        @SerializedName("word_id") val wordId: Int
    ) : Parcelable {
        /**
         * questionMixId is the only string here read without !!, so a null written for it
         * round-trips as null, while a null word throws.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt()
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(questionUniqueId)
            parcel.writeString(questionMixId)
            parcel.writeString(word)
            parcel.writeInt(score)
            parcel.writeInt(wordId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ItemDetailBean> {
            override fun createFromParcel(parcel: Parcel): ItemDetailBean {
                return ItemDetailBean(parcel)
            }

            override fun newArray(size: Int): Array<ItemDetailBean?> {
                return arrayOfNulls(size)
            }
        }

    }
}
