/*
 * Gson maps the course-selection home response into Data, which holds one list of SelectCourse
 * groups per subject, an optional camp entrance and a list of course-type tabs. Each SelectCourse
 * pairs a numeric type code and name with its CourseProductBean list.
 */
package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SelectCourseHomeBean(var data: Data): BaseBean(){
    /**
     * Only campInfo is declared nullable; Gson fills fields by reflection, so a missing list key
     * still leaves that non-null field null at runtime.
     */
    data class Data(
            var chinese: List<SelectCourse>,
            var math: List<SelectCourse>,
            var english: List<SelectCourse>,
            @SerializedName("training_entrance")
            var campInfo: CampInfo?,
            @SerializedName("good_type_info")
            var mainTypes: List<TypeCourse>
    )

    data class CampInfo(
        var image: String,
        @SerializedName("jump_url")
        var url: String
    )

    data class SelectCourse(
            @SerializedName("good_type")
            var courseType: Int,
            @SerializedName("good_type_name")
            var typeName: String,
            @SerializedName("course_data")
            var courses: List<CourseProductBean>,
            var subject: Int) {
        /**
         * These are named courseType codes; codes 1, 3 and 4 have no constant here.
         */
        companion object {
            const val SYNC = 0
            const val SPECIAL = 2
            const val SEASON = 5
            const val SPRINT = 6
        }
    }

    data class TypeCourse(
            @SerializedName("good_type")
            var courseType: Int,
            @SerializedName("type_icon")
            var icon: String,
            @SerializedName("type_name")
            var name: String
    )
}
