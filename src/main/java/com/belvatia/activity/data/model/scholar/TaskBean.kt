/*
 * Gson splits tasks into received and not-received lists inside Data. Data and both lists are
 * nullable, so a missing key leaves null. The companion constants name the task states 0, 1 and 2.
 */
package com.belvatia.activity.data.model.scholar

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class TaskBean(
    @SerializedName("data")
    var data: Data?
) : BaseBean() {

    data class Data(
        @SerializedName("received_task")
        var receivedTasks: List<Task>? = null,
        @SerializedName("not_received_task")
        var unReceivedTasks: List<Task>? = null
    )

    /**
     * Properties with no annotation, such as task, status and image, map to JSON keys with the
     * same names. btn takes its fixed label when a Task is built in Kotlin without it.
     */
    data class Task(
        @SerializedName("task_id")
        var id: Int?,
        var task: String,
        @SerializedName("task_name")
        var taskName: String,
        var description: String,
        @SerializedName("extra_tips")
        val extraTips: String?,
        var status: Int,
        @SerializedName("today_signin")
        var isSignIn: Boolean?,
        @SerializedName("signin_type")
        var signInType: Int?,
        var image: String,
        var btn: String? = "去完成"
    )

    companion object {
        //任务状态（用于任务列表）
        /**
         * 未完成
         */
        const val TYPE_UNFINISHED = 0

        /**
         * 已结束
         */
        const val TYPE_FINISHED = 1

        /**
         * 已领取
         */
        const val TYPE_RECEIVED = 2
    }
}
