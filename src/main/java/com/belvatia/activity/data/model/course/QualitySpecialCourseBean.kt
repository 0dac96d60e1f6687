/*
 * Describes a Gson-parsed response whose data object carries a course_list of courses, with each
 * snake_case JSON key mapped onto a Kotlin property through SerializedName. The response type
 * extends BaseBean, so any shared fields come from there.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class QualitySpecialCourseBean(val data: Data) : BaseBean() {
    data class Data(@SerializedName("course_list")
                    var list: List<Course>)

    /**
     * studentsNumber and finishRate arrive as strings, so any counting or percentage math must
     * parse them first.
     */
    data class Course(@SerializedName("course_id")
                      var courseId: Long,
                      @SerializedName("course_mix_id")
                      var courseMixId: String,
                      @SerializedName("cover")
                      var cover: String,
                      @SerializedName("title")
                      var title: String,
                      @SerializedName("subtitle")
                      var subtitle: String,
                      @SerializedName("students_number")
                      var studentsNumber: String,
                      @SerializedName("finish_rate")
                      var finishRate: String,
                      @SerializedName("is_vip")
                      var isVip: Boolean,
                      @SerializedName("plan_joined")
                      var planJoined: Boolean
    )
}
