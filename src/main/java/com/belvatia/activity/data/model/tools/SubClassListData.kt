/*
 * Holds one page of sub-class listing data parsed by Gson, with snake_case JSON keys mapped
 * through annotations: the user status, target, total and today page counts, the parent course,
 * and its SubClassBean entries.
 */
package com.belvatia.activity.data.model.tools

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.course.CourseBean
import com.belvatia.activity.data.model.course.UserStatus

data class SubClassListData(
        @SerializedName("user_status")
        var userStatus: UserStatus,
        @SerializedName("target_page")
        var targetPage: Int,
        @SerializedName("total_pages")
        var totalPage: Int,
        @SerializedName("today_page")
        var todayPage: Int,
        var course: CourseBean,
        var classes: List<SubClassBean>
)
