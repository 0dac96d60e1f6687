/*
 * Holds a subsection report that Gson parses from JSON, using each SerializedName key to fill a
 * field. The nested Data, VipPopInfo and Course classes implement Parcelable by hand so the report
 * can pass through Android Parcels. Each writeToParcel writes fields in a fixed order, and the
 * matching CREATOR reads them back in that same order. Nullable numbers, booleans, lists and
 * nested objects are preceded by an int presence flag, 1 for present and 0 for absent. Data hands
 * its list entries to SubSectionDetailBean2.Content and its popup to VipPopInfo, which hands each
 * entry to Course, so the write and read sides must change together at every level.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Wraps the report payload under the JSON key "data"; only the nested classes are made Parcelable
 * here.
 */
data class SubSectionReportBean(
        val data: Data
): BaseBean() {

    /**
     * userEvaluation and likeCount are var, so they can be changed after parsing; every other
     * field is fixed once constructed.
     */
    data class Data(
            @SerializedName("has_receive_coin") val hasReceived: Boolean,
            @SerializedName("had_comment") val hasComment: Boolean,
            @SerializedName("signed_today") val signedToday: Boolean?,
            @SerializedName("subsection_title") val subSectionTitle: String?,
            @SerializedName("subsection_star") val subSectionStar: Int,
            @SerializedName("study_length") val studyLength: Int?,
            @SerializedName("next_course_id") val nextCourseId: Long?,
            @SerializedName("next_course_name") val nextCourseName: String?,
            @SerializedName("next_subsection_id") val nextSubsectionId: Long?,
            @SerializedName("attend_type") val attendType: Int?,
            @SerializedName("next_course_mix_id") val nextCourseMixId: String?,
            @SerializedName("next_subsection_mix_id") val nextSubsectionMixId: String?,
            @SerializedName("subsection_score") val subSectionScore: Int,
            @SerializedName("scholarship_limit") val limitScholar: Boolean,
            @SerializedName("is_exam") val isExam: Boolean,
            @SerializedName("content_list") val moduleList: List<SubSectionDetailBean2.Content>?,
            @SerializedName("share_title") val shareTitle: String?,
            @SerializedName("share_url") val shareUrl: String?,
            @SerializedName("rank_text") val rankText: String?,
            @SerializedName("is_received_scholarship") val dayIsShared: Boolean,
            @SerializedName("user_evaluation") var userEvaluation: Int,
            @SerializedName("thumbs_up_count") var likeCount: Int,
            @SerializedName("bar_title") val barTitle: String,
            @SerializedName("vip_pop_info") val vipPopInfo: VipPopInfo?,
            @SerializedName("pre_update") val preUpdate: Boolean,
            @SerializedName("jump_course_intro") val jumpCourseIntro: Boolean
    ) : Parcelable {
        // The write order must match the positional argument order in CREATOR.createFromParcel,
        // because a Parcel has no field names and any shift misreads every later value.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(if (hasReceived) 1 else 0)
            parcel.writeInt(if (hasComment) 1 else 0)
            // A Boolean? costs one or two ints: false writes 1 then 0, while null writes only 0,
            // so the reader reads the second int only after seeing a 1.
            if (signedToday != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (signedToday) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            // writeString accepts null, and readString gives it back as null, so nullable strings
            // need no separate flag.
            parcel.writeString(subSectionTitle)
            parcel.writeInt(subSectionStar)
            if (studyLength != null) {
                parcel.writeInt(1)
                parcel.writeInt(studyLength)
            } else {
                parcel.writeInt(0)
            }
            if (nextCourseId != null) {
                parcel.writeInt(1)
                parcel.writeLong(nextCourseId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(nextCourseName)
            if (nextSubsectionId != null) {
                parcel.writeInt(1)
                parcel.writeLong(nextSubsectionId)
            } else {
                parcel.writeInt(0)
            }
            if (attendType != null) {
                parcel.writeInt(1)
                parcel.writeInt(attendType)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(nextCourseMixId)
            parcel.writeString(nextSubsectionMixId)
            parcel.writeInt(subSectionScore)
            parcel.writeInt(if (limitScholar) 1 else 0)
            parcel.writeInt(if (isExam) 1 else 0)
            // The list is written as flag, size, then each entry's own bytes; an empty list writes
            // 1 then 0 and reads back as an empty list, not null.
            if (moduleList != null) {
                parcel.writeInt(1)
                parcel.writeInt(moduleList.size)
                moduleList.forEach {
                    it.writeToParcel(parcel, 0)
                }
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(shareTitle)
            parcel.writeString(shareUrl)
            parcel.writeString(rankText)
            parcel.writeInt(if (dayIsShared) 1 else 0)
            parcel.writeInt(userEvaluation)
            parcel.writeInt(likeCount)
            // barTitle is written with no flag because it is non-null; the reader asserts this
            // with !!, so a null written here would throw on read.
            parcel.writeString(barTitle)
            // The popup is written as a flag followed by VipPopInfo's own fields.
            if (vipPopInfo != null) {
                parcel.writeInt(1)
                vipPopInfo.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            // These two flags are the last values written and must stay the last read.
            parcel.writeInt(if (preUpdate) 1 else 0)
            parcel.writeInt(if (jumpCourseIntro) 1 else 0)
        }

        // Returns 0 because no file descriptors are written into the parcel.
        override fun describeContents(): Int {
            return 0
        }

        // The companion is named CREATOR because Android looks up a static field with that name to
        // rebuild Parcelable objects.
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                // Kotlin evaluates these arguments left to right, so each conditional reads its
                // presence flag before the value it guards, just as the writer emitted them.
                return Data(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
                        parcel.readString(),
                        parcel.readInt(),
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        if (parcel.readInt() != 0) parcel.readLong() else null,
                        parcel.readString(),
                        if (parcel.readInt() != 0) parcel.readLong() else null,
                        if (parcel.readInt() != 0) parcel.readInt() else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        if (parcel.readInt() != 0) {
                            // The element count is read only after a non-zero flag; each entry
                            // then consumes its own bytes in turn via Content's CREATOR.
                            val size = parcel.readInt()
                            val list = arrayListOf<SubSectionDetailBean2.Content>()
                            (0 until size).forEach { _ ->
                                list.add(SubSectionDetailBean2.Content.CREATOR.createFromParcel(parcel))
                            }
                            list
                        } else null,
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt(),
                        parcel.readString()!!,
                        if (parcel.readInt()!= 0) VipPopInfo.createFromParcel(parcel) else null,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                )
            }

            /**
             * Gives Android a typed array of nulls for unparcelling arrays of Data.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * All three fields are non-null, so unlike Data this class writes no presence flags.
     */
    data class VipPopInfo(
            @SerializedName("title") val title: String,
            @SerializedName("content") val content: String,
            @SerializedName("course_list") val courseList: List<Course>
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(title)
            parcel.writeString(content)
            // The size goes first so the reader knows how many Course entries follow; two courses
            // write the int 2 and then two strings.
            parcel.writeInt(courseList.size)
            courseList.forEach { it.writeToParcel(parcel, 0) }
        }

        companion object CREATOR : Parcelable.Creator<VipPopInfo> {
            override fun createFromParcel(parcel: Parcel): VipPopInfo {
                // Both strings are asserted non-null, which matches the non-null values the writer
                // always emits.
                val title = parcel.readString()!!
                val content = parcel.readString()!!
                val size = parcel.readInt()
                // The list is filled by reading exactly size Course entries in sequence from the
                // current parcel position.
                val list = arrayListOf<Course>()
                (0 until size).forEach { _ ->
                    list.add(Course.createFromParcel(parcel))
                }
                return VipPopInfo(title, content, list)
            }

            override fun newArray(size: Int): Array<VipPopInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Holds one cover string, which is parcelled as a single string.
     */
    data class Course(
            @SerializedName("course_cover") val courseCover: String
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(courseCover)
        }

        companion object CREATOR : Parcelable.Creator<Course> {
            override fun createFromParcel(parcel: Parcel): Course {
                // Reads the one string, asserting it is non-null.
                return Course(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Course?> {
                return arrayOfNulls(size)
            }
        }
    }
}
