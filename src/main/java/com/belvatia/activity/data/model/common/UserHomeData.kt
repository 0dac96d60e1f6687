/*
 * Per-user home summary as Gson reads it; snake_case keys map onto camelCase properties, and
 * numeric counts default to zero.
 */
package com.belvatia.activity.data.model.common

import com.google.gson.annotations.SerializedName

/**
 * Scholarship is a string defaulting to "0", unlike the integer coin and task counts; zhoubao
 * fills weeklyPaper.
 */
data class UserHomeData (
    /**
    "vip_duration": 0,//会员到期时间，没有会员则为0
    "coins": 0,//乐币
    "task": 0,//未完成任务总数量
    "zhoubao": 0,//已解锁周报数量
    "assist_teacher": {
    "avatar": "",
    "name": ""
    }
     */
    @SerializedName("vip_duration")
    var vipDuration: Int = 0,
    var coins: Int = 0,
    var task: Int = 0,
    var scholarship: String = "0",
    @SerializedName("assist_teacher") var assistTeacher: AssistTeacher? = null,
    @SerializedName("zhoubao") var weeklyPaper: Int = 0,
    @SerializedName("is_enroll_partner") var isEnrollPartner:Boolean = false
)
