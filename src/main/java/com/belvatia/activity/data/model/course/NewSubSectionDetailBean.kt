/*
 * Models a course subsection detail response, with Gson mapping the snake_case JSON keys onto
 * Kotlin properties through SerializedName. Data holds a list of Content items, the subsection
 * info and two optional single Content entries. Content and SubsectionInfo implement Parcelable by
 * hand, so they can be passed between Android components. In each of them, the Parcel constructor
 * must read the fields in exactly the order writeToParcel writes them, and nullable Ints are
 * written as a presence flag followed by the value.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Carries the decoded payload in data, and adds whatever BaseBean contributes.
 */
data class NewSubSectionDetailBean(
    val data: Data
) : BaseBean() {

    data class Data(
        @SerializedName("content_list")
        val contentList: List<Content>?,
        @SerializedName("subsection_info")
        val subsection: SubsectionInfo?,
        @SerializedName("extra_practice")
        val addition: Content?,
        @SerializedName("exam_explain")
        val examExplain: Content?
    )

    /**
     * The score default of -1 marks an item with no score yet, and the done property reads that
     * marker.
     */
    data class Content(
        @SerializedName("content_type")
        var type: Int,
        @SerializedName("title")
        val title: String,
        @SerializedName("subtitle")
        val subtitle: String,
        @SerializedName("video_cover")
        val videoCover: String,
        @SerializedName("score")
        var score: Int = -1,
        @SerializedName("star")
        var star: Int = 0,
        @SerializedName("video_id")
        val videoId: Int?,
        @SerializedName("icon")
        val icon: String,
        @SerializedName("content_mix_id")
        val contentMixId: String,
        val id: Int = -1,
        var currentStep: Boolean = false,
        @SerializedName("locked_toast")
        val lockedToast: String,
        @SerializedName("locked")
        var locked: Boolean,
        @SerializedName("exam_time_length")
        var examTimeLength: Int = 0
    ) : Parcelable {
        /**
         * Each read matches one write in writeToParcel. Reordering, adding or removing a field on
         * only one side shifts every later read onto the wrong value. The !! on the strings throws
         * if a null was written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            // a non-zero flag precedes the value when videoId is present
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt()
        ) {
        }

        /**
         * Derived from score: the default -1 gives false, while 0 or any higher score gives true.
         */
        val done: Boolean
            get() = score >= 0

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(type)
            parcel.writeString(title)
            parcel.writeString(subtitle)
            parcel.writeString(videoCover)
            parcel.writeInt(score)
            parcel.writeInt(star)
            // A videoId of 42 writes 1 and then 42. A null videoId writes only 0, so the reader
            // checks the flag before reading a second int.
            if (videoId != null) {
                parcel.writeInt(1)
                parcel.writeInt(videoId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(icon)
            parcel.writeString(contentMixId)
            parcel.writeInt(id)
            // Booleans travel as 1 or 0, and the constructor turns them back with != 0.
            parcel.writeInt(if (currentStep) 1 else 0)
            parcel.writeString(lockedToast)
            parcel.writeInt(if(locked) 1 else 0)
            parcel.writeInt(examTimeLength)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives Content the static CREATOR field that Android uses to
         * rebuild instances from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Content> {
            override fun createFromParcel(parcel: Parcel): Content {
                return Content(parcel)
            }

            /**
             * Returns an array of the requested size filled with nulls, for Parcel to populate.
             */
            override fun newArray(size: Int): Array<Content?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Unlike Content, its nullable Strings go straight through writeString and readString, which
     * carry null themselves. Only the nullable Ints need a flag.
     */
    data class SubsectionInfo(
        @SerializedName("title")
        val title: String,
        @SerializedName("subtitle")
        val subtitle: String,
        @SerializedName("has_handout")
        val hasHandout: Boolean,
        @SerializedName("subject")
        val subject: Int,
        @SerializedName("course_type")
        val courseType: String?,
        @SerializedName("course_title")
        val courseTitle: String?,
        @SerializedName("video_length")
        val videoLength: Int?,
        @SerializedName("version")
        val version: String?,
        @SerializedName("is_free")
        val isFreeCourse: Boolean,
        @SerializedName("subsection_score")
        val subsectionScore: Int? = -1,
        @SerializedName("video_contains_spoken")
        val videoContainsSpoken: Boolean = false
    ) : Parcelable {
        /**
         * Follows the write order of writeToParcel field by field. Only title and subtitle are
         * forced non-null with !!, and the other strings may come back null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            // nullable ints are written as a flag followed by the value
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readInt() != 0,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readInt() != 0
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(subtitle)
            parcel.writeInt(if (hasHandout) 1 else 0)
            parcel.writeInt(subject)
            parcel.writeString(courseType)
            parcel.writeString(courseTitle)
            if (videoLength != null) {
                parcel.writeInt(1)
                parcel.writeInt(videoLength)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(version)
            parcel.writeInt(if (isFreeCourse) 1 else 0)
            // Keeps a null score distinct from the default -1. Null writes only 0, while -1 writes
            // 1 and then -1.
            if (subsectionScore != null) {
                parcel.writeInt(1)
                parcel.writeInt(subsectionScore)
            } else {
                parcel.writeInt(0)
            }
            // Written last, so the constructor reads it last as well.
            parcel.writeInt(if (videoContainsSpoken) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<SubsectionInfo> {
            override fun createFromParcel(parcel: Parcel): SubsectionInfo {
                return SubsectionInfo(parcel)
            }

            override fun newArray(size: Int): Array<SubsectionInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
