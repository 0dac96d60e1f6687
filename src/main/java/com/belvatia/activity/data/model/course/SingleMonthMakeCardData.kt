package com.belvatia.activity.data.model.course

import com.google.gson.annotations.SerializedName

/**
 * 单个月打卡数据
 *
 */
data class SingleMonthMakeCardData(
    @SerializedName("fix_tickets")
    var tickets: Int?, // 可补签卡的数量
    @SerializedName("is_new_record")
    var isNewRecord: Boolean?, // 本次成绩是否为新纪录
    @SerializedName("continuity_sign_days")
    var continueSignDays: Int?, // 连续打卡天数
    @SerializedName("total_sign_days")
    var totalSignDays: Int?, // 累积打卡天数
    @SerializedName("has_course_days")
    var hasCourse: List<String>?, // 有课程的那些天
    @SerializedName("sign_info")
    var beanList: List<SingleMonthInfo>?,
    @SerializedName("today_sign_status")
    val todaySignStatus: Int,       // 今日学习状态
    @SerializedName("share_sign_status")
    val enableShare: Int        // 是否可分享
)
