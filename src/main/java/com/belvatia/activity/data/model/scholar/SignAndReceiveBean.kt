/*
 * Holds the parsed check-in reward reply, with Gson filling Data from the annotated JSON keys and
 * one CheckInTask for each entry of checkInTaskList. The companion constants name the integer
 * states 1, 2 and 3.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class SignAndReceiveBean(
    val data: Data
) : BaseBean() {

    /**
     * Amounts are kept as the strings that were sent, so any arithmetic has to parse them first;
     * missingScholarship is the one key here read in camelCase rather than snake_case.
     */
    data class Data(
        /**
         * 获得奖学金
         */
        @SerializedName("increase_scholarship")
        val increaseScholarship: String,
        /**
         * 打卡成功本的已奖学金
         */
        @SerializedName("total_scholarship")
        val totalScholarship: String,
        /**
         * 打卡失败本的应得奖学金
         */
        @SerializedName("missingScholarship")
        val missingScholarship: String,
        @SerializedName("vip_multiple")
        val vipMultiple: Int,
        /**
         * vip 翻倍前金额
         */
        @SerializedName("origin_increase_scholarship")
        val originIncreaseScholarship: String,
        /**
         * 奖学金规则说明 文案
         */
        @SerializedName("extra_tips")
        val extraTips: String,
        /**
         * 打卡天数
         */
        @SerializedName("duration")
        val duration: Int,
        @SerializedName("check_in_task_list")
        val checkInTaskList: List<CheckInTask>
    )

    /**
     * iconStatus is the only var in the reply, so a screen can change one day's state in place
     * after parsing.
     */
    data class CheckInTask(
        @SerializedName("date_text")
        val dateText: String,
        @SerializedName("scholarship_text")
        val scholarshipText: String,
        @SerializedName("icon_scholarship_times")
        val iconScholarshipTimes: Int,
        @SerializedName("icon_status")
        var iconStatus: Int,
        @SerializedName("day_gap")
        val dayGap: Int
    )

    companion object {
        //1已领取 2可领取 3不可领取
        const val RECEIVE = 1
        const val WAIT_RECEIVE = 2
        const val CAN_NOT_RECEIVE = 3
    }
}
