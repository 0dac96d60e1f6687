/*
 * Holds a Gson-mapped course text response: a page count plus a tree of pages, paragraphs and
 * sentences, with Data and every nested level implementing Parcelable. A Parcel stores no field
 * names, so each writeToParcel writes its fields in a fixed order, and the matching
 * createFromParcel must read them back in exactly that order. Each list is written as a presence
 * flag, then a size, then each element through the element's own writeToParcel, so writing Data
 * walks the whole tree. questionType and stars are mutable, default to -1 and are written and read
 * back like the parsed fields.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Only the nested Data and the types below it implement Parcelable; this wrapper itself does not.
 */
class ChineseTextBean(val data: Data) : BaseBean() {
    data class Data(
        @SerializedName("total_page_number")
        val totalNum: Int?,
        @SerializedName("course_page_list")
        val pageList: MutableList<CoursePageInfo>?,
        var questionType: Int = -1
    ) : Parcelable {

        // Nullable values are written with a leading 1/0 presence flag
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (totalNum != null) {
                parcel.writeInt(1)
                parcel.writeInt(totalNum)
            } else {
                parcel.writeInt(0)
            }
            if (pageList != null) {
                parcel.writeInt(1)
                // The size comes before the elements so the reader knows how many records to
                // consume; for example, two pages are written as 1, 2, page, page.
                parcel.writeInt(pageList.size)
                for (info in pageList) {
                    // Each page appends its fields straight into this parcel, not through
                    // writeParcelable, so no class name is stored and the reader must call
                    // CoursePageInfo.CREATOR directly.
                    info.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
            // questionType is written last and without a flag, matching the final unconditional
            // readInt in createFromParcel.
            parcel.writeInt(questionType)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // The flag is read first; when it is 0, no value follows and totalNum becomes
                // null.
                val totalNum = if (parcel.readInt() != 0) parcel.readInt() else null
                var pageList: MutableList<CoursePageInfo>? = null
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    val list = ArrayList<CoursePageInfo>(size)
                    // Counts size down to zero, so a size of 0 gives an empty list, which differs
                    // from the null list signalled by flag 0.
                    while (size != 0) {
                        list.add(CoursePageInfo.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    pageList = list
                }
                val questionType = parcel.readInt()
                return Data(totalNum, pageList, questionType)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class CoursePageInfo(
            @SerializedName("gravity")
            val textGravity: Int,
            @SerializedName("cover_img")
            val coverImage: String?,
            @SerializedName("course_title")
            val courseTitle: String?,
            @SerializedName("page_id")
            val pageId: Long,
            @SerializedName("paragraph_list")
            val paragraphList: MutableList<ParagraphListData>?,
            @SerializedName("subject")
            val subject: Int?,
            var stars: Int = -1
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(textGravity)
            // Parcel.writeString accepts null and readString returns it, so these nullable strings
            // need no presence flag, unlike subject.
            parcel.writeString(coverImage)
            parcel.writeString(courseTitle)
            parcel.writeLong(pageId)
            if (paragraphList != null) {
                parcel.writeInt(1)
                parcel.writeInt(paragraphList.size)
                for (paragraph in paragraphList) {
                    paragraph.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
            // subject is an Int?, and writeInt cannot carry null, so a 1/0 flag precedes the
            // value.
            if (subject != null) {
                parcel.writeInt(1)
                parcel.writeInt(subject)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeInt(stars)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<CoursePageInfo> {
            override fun createFromParcel(parcel: Parcel): CoursePageInfo {
                // The reads mirror writeToParcel: gravity, two strings, page id, the flagged
                // paragraph list, the flagged subject, then stars.
                val textGravity = parcel.readInt()
                val coverImage = parcel.readString()
                val courseTitle = parcel.readString()
                val pageId = parcel.readLong()
                var paragraphList: MutableList<ParagraphListData>? = null
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    val list = ArrayList<ParagraphListData>(size)
                    while (size != 0) {
                        list.add(ParagraphListData.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    paragraphList = list
                }
                val subject = if (parcel.readInt() != 0) parcel.readInt() else null
                val stars = parcel.readInt()
                return CoursePageInfo(textGravity, coverImage, courseTitle, pageId, paragraphList, subject, stars)
            }

            override fun newArray(size: Int): Array<CoursePageInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class ParagraphListData(
            @SerializedName("sentence_list")
            val sentenceList: MutableList<SentenceData>?
    ) : Parcelable {

        /**
         * The only field is the sentence list, so a paragraph is just a flag, a size and the
         * sentences in order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (sentenceList != null) {
                parcel.writeInt(1)
                parcel.writeInt(sentenceList.size)
                for (sentence in sentenceList) {
                    sentence.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<ParagraphListData> {
            override fun createFromParcel(parcel: Parcel): ParagraphListData {
                var sentenceList: MutableList<SentenceData>? = null
                if (parcel.readInt() != 0) {
                    var size = parcel.readInt()
                    val list = ArrayList<SentenceData>(size)
                    while (size != 0) {
                        list.add(SentenceData.CREATOR.createFromParcel(parcel))
                        size--
                    }
                    sentenceList = list
                }
                return ParagraphListData(sentenceList)
            }

            override fun newArray(size: Int): Array<ParagraphListData?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class SentenceData(
            @SerializedName("sentence_text")
            val sentenceContent: String,
            @SerializedName("sentence_audio")
            val sentenceAudio: String
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Content is written before audio, and createFromParcel relies on that order.
            parcel.writeString(sentenceContent)
            parcel.writeString(sentenceAudio)
        }

        companion object CREATOR : Parcelable.Creator<SentenceData> {
            override fun createFromParcel(parcel: Parcel): SentenceData {
                // Kotlin evaluates arguments left to right, so the first string read becomes
                // sentenceContent; the !! throws NullPointerException if a null string was
                // written.
                return SentenceData(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<SentenceData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * These gravity values are kept on the outer bean, while CoursePageInfo stores the raw Int
     * from the gravity key.
     */
    companion object {
        const val GRAVITY_LEFT = 1
        const val GRAVITY_CENTER = 2
        const val GRAVITY_CENTER_LEFT = 3
    }
}
