/*
 * Holds one course as Gson parses it from JSON, and passes it between Android components as a
 * Parcelable. Gson fills the constructor properties by their SerializedName keys, or by the
 * property name where there is none. writeToParcel and CREATOR.createFromParcel must handle the
 * same fields in the same order. The nullable nested VideoData and TeacherInfo are each preceded
 * by a 1 or 0 presence flag. The companion's category codes pick the fallback text for subTitle,
 * and equals, hashCode and toString cover only the constructor properties.
 */
package com.belvatia.activity.data.model.course

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Properties with no SerializedName annotation, such as category, grade or video, are matched by
 * Gson on their own names.
 */
data class CourseBean(
        @SerializedName("course_id")
        //课程ID
        var id: Int,
        @SerializedName("choose_status")
        //学生是否已选择
        var choosed: Boolean,
        //0.校内教材同步 1.养成学习好习惯 2.专项突破
        var category: Int,
        var subject: Int,
        var target: String?,
        var title: String?,
        var grade: Int,
        var edition: Int,
        //标签字符串
        var label: String?,
        var semester: String?,
        var feature: String?,
        var purchased: Int,
        var video: VideoData?,
        var teacher: TeacherInfo?,
        @SerializedName("start_time")
        var start: String?,
        @SerializedName("end_time")
        var end: String?,
        @SerializedName("finished_count")
        //已完成的小课
        var finishedSubclass: Int,
        @SerializedName("length")
        //总共小课
        var totalSubclass: Int,
        @SerializedName("complete_count")
        //完成课程的学生数量
        var completedStudents: Int,
        @SerializedName("for_students")
        //谁需要听课程
        var forStudents: String?,
        @SerializedName("video_cover")
        var videoCover: String?,
        @SerializedName("begin_status")
        //开课状态
        var openStatus: Int
) : BaseBean(), Parcelable {

    /**
     * The three category codes 0, 1 and 2 are the values subTitle checks category against.
     */
    companion object {

        const val SYNC_CLASS = 0

        const val CAMP_CLASS = 1

        const val SPECIAL_CLASS = 2

        /**
         * JvmField exposes CREATOR as a static Java field, which is where the Android Parcelable
         * mechanism looks for the creator.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<CourseBean> {
            override fun createFromParcel(source: Parcel): CourseBean {
                // Reads values in exactly the order writeToParcel writes them, so adding, removing
                // or reordering a property means changing both, or every later value lands in the
                // wrong field. Any non-zero int reads back as true for choosed, and each nested
                // object is read only when its flag int is non-zero.
                return CourseBean(
                        source.readInt(),
                        source.readInt()!=0,
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        if (source.readInt() != 0) VideoData.CREATOR.createFromParcel(source) else null,
                        if (source.readInt() != 0) TeacherInfo.CREATOR.createFromParcel(source) else null,
                        source.readString(),
                        source.readString(),
                        source.readInt(),
                        source.readInt(),
                        source.readInt(),
                        source.readString(),
                        source.readString(),
                        source.readInt()
                )
            }

            override fun newArray(size: Int): Array<CourseBean?> {
                // Parcel uses this when reading typed arrays; the slots start null and are filled
                // afterwards.
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * score and subTitle sit outside the constructor, so they are not parcelled and take no part
     * in equals, hashCode or toString. A copy read back from a Parcel has score 0.
     */
    var score: Int = 0

    // Falls back to a default subtitle derived from the category when none is set
    val subTitle: String? = null
        get() = field ?: when(category) {
            // The val's backing field starts null and has no setter, so the when supplies the
            // text. For example, category 1 yields 养成学习好习惯, and an unknown category such as 7
            // yields an empty string, not null.
            SYNC_CLASS -> "校内教材同步"
            CAMP_CLASS -> "养成学习好习惯"
            SPECIAL_CLASS -> "专项突破"
            else -> ""
        }

    /**
     * Returning 0 declares that the written contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Compares all 22 constructor properties by value, with video and teacher using their own
     * equals. Two beans that differ only in score are equal.
     */
    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other is CourseBean -> id == other.id
                    && choosed == other.choosed
                    && category == other.category
                    && subject == other.subject
                    && target == other.target
                    && title == other.title
                    && grade == other.grade
                    && edition == other.edition
                    && label == other.label
                    && semester == other.semester
                    && feature == other.feature
                    && purchased == other.purchased
                    && video == other.video
                    && teacher == other.teacher
                    && start == other.start
                    && end == other.end
                    && finishedSubclass == other.finishedSubclass
                    && totalSubclass == other.totalSubclass
                    && completedStudents == other.completedStudents
                    && forStudents == other.forStudents
                    && videoCover == other.videoCover
                    && openStatus == other.openStatus
            else -> false
        }
    }

    override fun hashCode(): Int {
        // Folds each property in with the multiplier 31, counting null as 0 and true as 1. For
        // example, id 5 with choosed true gives 31*5+1 = 156 before category is added. Int
        // overflow simply wraps around.
        var result = id
        result = 31 * result + (if (choosed) 1 else 0)
        result = 31 * result + category
        result = 31 * result + subject
        result = 31 * result + (target?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + grade
        result = 31 * result + edition
        result = 31 * result + (label?.hashCode() ?: 0)
        result = 31 * result + (semester?.hashCode() ?: 0)
        result = 31 * result + (feature?.hashCode() ?: 0)
        result = 31 * result + purchased
        result = 31 * result + (video?.hashCode() ?: 0)
        result = 31 * result + (teacher?.hashCode() ?: 0)
        result = 31 * result + (start?.hashCode() ?: 0)
        result = 31 * result + (end?.hashCode() ?: 0)
        result = 31 * result + finishedSubclass
        result = 31 * result + totalSubclass
        result = 31 * result + completedStudents
        result = 31 * result + (forStudents?.hashCode() ?: 0)
        result = 31 * result + (videoCover?.hashCode() ?: 0)
        result = 31 * result + openStatus
        return result
    }

    override fun toString(): String {
        return "CourseBean(id=$id, choosed=$choosed, category=$category, subject=$subject, target=$target, title=$title, grade=$grade, edition=$edition, label=$label, semester=$semester, feature=$feature, purchased=$purchased, video=$video, teacher=$teacher, start=$start, end=$end, finishedSubclass=$finishedSubclass, totalSubclass=$totalSubclass, completedStudents=$completedStudents, forStudents=$forStudents, videoCover=$videoCover, openStatus=$openStatus)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeInt(if (choosed) 1 else 0)
        dest.writeInt(category)
        dest.writeInt(subject)
        dest.writeString(target)
        dest.writeString(title)
        dest.writeInt(grade)
        dest.writeInt(edition)
        dest.writeString(label)
        dest.writeString(semester)
        dest.writeString(feature)
        dest.writeInt(purchased)
        // Copied into a local so that the smart cast to non-null holds, since the var property
        // could change between the check and the use. The 1 flag tells createFromParcel to call
        // VideoData.CREATOR.
        val video = this.video
        if (video != null) {
            dest.writeInt(1)
            video.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Same presence marker as video, so the reader knows when to call TeacherInfo.CREATOR.
        val teacher = this.teacher
        if (teacher != null) {
            dest.writeInt(1)
            teacher.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
        // Parcel's writeString and readString carry null through, so the nullable strings need no
        // flag of their own.
        dest.writeString(start)
        dest.writeString(end)
        dest.writeInt(finishedSubclass)
        dest.writeInt(totalSubclass)
        dest.writeInt(completedStudents)
        dest.writeString(forStudents)
        dest.writeString(videoCover)
        dest.writeInt(openStatus)
    }
}
