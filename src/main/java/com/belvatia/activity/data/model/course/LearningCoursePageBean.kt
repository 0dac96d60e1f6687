/*
 * Describes the JSON response of a learning-course page, read through Gson. The root bean wraps
 * one Data payload holding progress counts, sign status, regular course packages with their
 * courses and banners, an optional special package, live courses and a VIP countdown. The nested
 * classes mirror the JSON nesting. @SerializedName maps snake_case keys onto differently named
 * properties; fields without it are matched by their own names.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

/**
 * Extends BaseBean, and all page content sits under the single data property.
 */
data class LearningCoursePageBean(val data: Data): BaseBean() {

    /**
     * finishedCourse, totalCourse and signStatus are var, so they can be changed after parsing.
     * The nullable lists, the special package, the countdown and the banner are declared nullable,
     * so code reading them must handle null.
     */
    data class Data(
        @SerializedName("finished_course_number") var finishedCourse: Int,
        @SerializedName("total_course_number") var totalCourse: Int,
        @SerializedName("sign_status") var signStatus: Int,
        @SerializedName("course_packages") val coursePkg: List<CoursePackage>?,
        @SerializedName("special_course_package") val specialPkg: SpecialPackage?,
        @SerializedName("live_course_package") val liveCourses: List<LiveCourse>?,
        @SerializedName("vip_expire_countdown") val vipExpireCountdown: Long?,
        @SerializedName("special_guide") val specialGuided: Boolean,
        @SerializedName("live_course_banner") val liveHoldBanner: String?

    )

    /**
     * startTimestamp reads the status_timestamp key, not a start key, and is nullable, as are
     * statusIcon and vipIcon. role nests a LiveRole object.
     */
    data class LiveCourse(
        @SerializedName("course_title") val courseTitle: String,
        @SerializedName("subsection_title") val subsectionTitle: String,
        @SerializedName("subject_icon") val subjectIcon: String,
        @SerializedName("course_status") val courseStatus: Int,
        @SerializedName("status_title") val statusTitle: String,
        @SerializedName("status_text") val statusText: String,
        @SerializedName("status_icon") val statusIcon: String?,
        @SerializedName("status_timestamp") val startTimestamp: Long?,
        @SerializedName("role") val role: LiveRole,
        @SerializedName("subsection_id") val subsectionId: Long,
        @SerializedName("item_id") val itemId: Long,
        @SerializedName("vip_icon") val vipIcon: String?
    )

    /**
     * No annotations are used, so the JSON keys must be exactly name, avatar and type.
     */
    data class LiveRole(
        val name: String,
        val avatar: String,
        val type: String
    )

    /**
     * courses is declared non-null, while subTitle, path, banner and coursePackageType are
     * nullable. coursePackageType is an Int code.
     */
    data class CoursePackage(
        @SerializedName("package_title") val title: String,
        @SerializedName("package_subtitle") val subTitle: String?,
        @SerializedName("package_path") val path: String?,
        @SerializedName("course_list") val courses: List<Course>,
        @SerializedName("package_banner") val banner: Banner?,
        @SerializedName("course_package_type") val coursePackageType: Int?
    )

    data class Course(
        @SerializedName("course_mix_id") val mixId: String?,
        @SerializedName("course_id") val id: Long,
        @SerializedName("course_cover") val cover: String,
        @SerializedName("course_title") val title: String,
        @SerializedName("subject") val subject: String,
        @SerializedName("subsection_title") val subsection: String,
        @SerializedName("attend_type") val attendType: Int,
        @SerializedName("students_number") val studentsNumber: String,
        var score: Int? = -1,
        var star: Int,
        @SerializedName("display_type") val displayType: Int,
        @SerializedName("course_status") val courseStatus: Int,
        @SerializedName("is_vip") val isVipCourse: Boolean,
        @SerializedName("has_course_intro") val hasCourseIntro: Boolean,
        @SerializedName("jump_course_intro") val jumpCourseIntro: Boolean,
        @SerializedName("course_locked") val courseLock: Boolean,
        @SerializedName("locked_toast") val lockToast: String,
        @SerializedName("is_current") val isCurrent: Boolean?
    )

    data class Banner(
        val icon: String,
        val title: String,
        val subtitle: String,
        val button: String,
        val path: String
    )

    data class SpecialPackage(
        val title: String,
        val courses: List<SpecialCourse>
    )

    /**
     * subject comes from subject_code as an Int, unlike Course.subject, which is a String. gravity
     * has no annotation and binds to the key gravity.
     */
    data class SpecialCourse(
        @SerializedName("course_id") val id: Long,
        @SerializedName("course_mix_id") val courseMixId: String,
        @SerializedName("course_title") val title: String,
        @SerializedName("course_cover") val cover: String?,
        @SerializedName("course_subtitle") val subTitle: String,
        @SerializedName("is_vip") val isVip: Boolean,
        @SerializedName("finish_number") val finished: Int,
        @SerializedName("total_number") val total: Int,
        @SerializedName("attend_type") val attendType: Int,
        @SerializedName("subject_code") val subject: Int,
        @SerializedName("students_number") var studentsNumber: String,
        var gravity: Int
    )

    /**
     * The package type codes run 1 to 4, then 6 to 8. No constant uses the value 5.
     */
    companion object {

        const val COURSE_PACKAGE_SUMMER = 1
        const val COURSE_PACKAGE_AUTUMN = 2
        const val COURSE_PACKAGE_WINNER = 3
        const val COURSE_PACKAGE_SPRING = 4
        const val COURSE_PACKAGE_CAMP = 6

        //分销课程
        const val COURSE_PACKAGE_DISTRIBUTION = 7
        const val COURSE_PACKAGE_SPECIAL = 8
    }
}
