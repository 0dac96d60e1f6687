/*
 * Holds the course list for switching courses, read by Gson from course_list into SwitchCourse
 * entries carrying ids, cover, lock state and unlock time.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * 切换 课程信息
 */
class CourseSwitchInfoBean(
    val data: Data
):BaseBean() {
    data class Data(
        @SerializedName("course_list") val courseList: List<SwitchCourse>
    )

    /**
     * Edition, grade and the ids arrive as strings here, unlike the Int edition and grade in
     * CourseStructureBean, so matching the two needs conversion.
     */
    data class SwitchCourse(
        @SerializedName("course_title") val courseTitle: String,
        @SerializedName("course_mix_id")val courseMixId: String,
        @SerializedName("subsection_mix_id")val subsectionMixId: String,
        @SerializedName("course_id")val courseId: String,
        @SerializedName("course_cover")val courseCover: String,
        @SerializedName("edition")val edition: String,
        @SerializedName("grade")val grade: String,
        @SerializedName("stage_type")val stageType: Int,
        @SerializedName("is_current")val isCurrent: Boolean,
        @SerializedName("recommend")val recommend: Boolean,
        @SerializedName("locked")val locked: Boolean,
        @SerializedName("unlocked_time")val unlockedTime: String)

    /**
     * Three position codes relative to the current course: before, current and after.
     */
    companion object {
        const val BEFORE = 1 //课程之前
        const val CURRENT = 2//当前课程
        const val AFTER = 3 //课程之后
    }
}
