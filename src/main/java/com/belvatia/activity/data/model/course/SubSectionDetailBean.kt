/*
 * Models the Gson-parsed detail of a sub-section: its title, completion counters, an optional
 * teacher profile and a list of content items. Each Content is both an adapter entry, whose item
 * type puts type 8 on a separate card from all other types, and a Parcelable that can be passed
 * between components. A content's score also serves as its done flag, with -1 meaning unscored,
 * and Data.isComplete reads that flag across the whole list. Parcel fields are written and read in
 * one fixed order, so writeToParcel and Creator must always change together.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SubSectionDetailBean(
        val data: Data
) : BaseBean() {

    data class Data(
            val title: String,
            val subject: Int,
            @SerializedName("course_id")
            val courseId: Int,
            @SerializedName("has_handout")
            val hasHandout: Boolean,
            @SerializedName("is_finished")
            val finished: Boolean,
            @SerializedName("finished_num")
            val finishedCount: Int,
            @SerializedName("teacher_info")
            val teacherInfo: TeacherInfo?,
            @SerializedName("content_list")
            val contents: List<Content>?
    ) {
        // Complete unless some content is still unscored (score -1); no contents counts as complete
        fun isComplete() = contents.isNullOrEmpty() || contents.none { it.score == -1 }
    }

    data class TeacherInfo(
            @SerializedName("portrait_url")
            val portrait: String,
            @SerializedName("audio_url")
            val audio: String,
            @SerializedName("audio_length")
            val audioLength: String
    )


    data class Content(
            val id: Int,
            @SerializedName("video_id")
            val videoId: Int?,
            val type: Int,
            @SerializedName("question_count")
            val count: String?,
            var score: Int,
            var stars: Int,
            @SerializedName("cover_url")
            val cover: String?,
            @SerializedName("exam_time_length")
            val examTime: Int,
            @SerializedName("finished_question_count")
            val rightCount: Int = -1
    ) : MultiItemEntity, Parcelable {

        companion object {
            const val ITEM_CARD = 1
            const val VIDEO_CARD = 2

            @JvmField
            val CREATOR = Creator()
        }

        /**
         * Only type 8 gives VIDEO_CARD; every other code, unknown ones included, falls back to
         * ITEM_CARD.
         */
        override fun getItemType(): Int = if (type == 8) VIDEO_CARD else ITEM_CARD

        /**
         * A score of zero or more counts as done, so the -1 unscored marker reads as not done.
         */
        val done: Boolean
            get() = score >= 0
        /**
         * These flags are not constructor parameters, so equals, copy and the parcel all ignore
         * them, and an unparcelled Content starts with all three false.
         */
        var isNeedVip = false
        var isAvailable = false

        var currentStep: Boolean = false

        /**
         * Maps type codes 1 through 9 to display labels; any other code yields an empty string.
         */
        fun getTypeString() = when (type) {
            1 -> {
                "听写"
            }
            2 -> {
                "口算"
            }
            3 -> {
                "背单词"
            }
            4 -> {
                "听力"
            }
            5 -> {
                "口语"
            }
            6 -> {
                "练习"
            }
            7 -> {
                "考试"
            }
            8 -> {
                "视频"
            }
            9 -> {
                "练字"
            }
            else -> {
                ""
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(id)
            // A 1/0 presence marker precedes the nullable videoId so the reader knows whether a
            // second int follows; for example, null writes just 0, while 42 writes 1 and then 42.
            videoId?.let {
                parcel.writeInt(1)
                parcel.writeInt(it)
            } ?: let {
                parcel.writeInt(0)
            }
            parcel.writeInt(type)
            parcel.writeString(count)
            parcel.writeInt(score)
            parcel.writeInt(stars)
            parcel.writeString(cover)
            parcel.writeInt(examTime)
            parcel.writeInt(rightCount)
        }

        override fun describeContents(): Int {
            return 0
        }

        class Creator : Parcelable.Creator<Content> {
            /**
             * Named arguments are evaluated in the order they are written here, so this order must
             * match the order of writes in writeToParcel.
             */
            override fun createFromParcel(parcel: Parcel): Content =
                    Content(
                            id = parcel.readInt(),
                            videoId = if (parcel.readInt() != 0) parcel.readInt() else null,
                            type = parcel.readInt(),
                            count = parcel.readString(),
                            score = parcel.readInt(),
                            stars = parcel.readInt(),
                            cover = parcel.readString(),
                            examTime = parcel.readInt(),
                            rightCount = parcel.readInt()
                    )

            override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
        }
    }
}
