/*
 * Models a paged message-list response: Data carries the total page count, the total unread count
 * and the Message entries for one page. Each Message maps its JSON keys through @SerializedName.
 * isRead, guideType and isNoMoreShow are var, so they can be changed after parsing.
 */
package com.belvatia.activity.data.model.mine

import com.google.gson.annotations.SerializedName
import com.belvatia.activity.data.model.BaseBean

data class MessageBean(val data: Data) : BaseBean() {

    data class Data(
            @SerializedName("total_page_num")
            val totalPageNum: Long,
            @SerializedName("total_unread_num")
            val totalUnreadNum: Int,
            @SerializedName("message_list")
            val messageList: List<Message>
    )

    data class Message(
            @SerializedName("create_time")
            val createTime: String,
            @SerializedName("title")
            val title: String?,
            @SerializedName("content")
            val content: String?,
            @SerializedName("img_url")
            val ImgUrl: String,
            @SerializedName("portrait")
            val portrait: String?,
            @SerializedName("redirect_title")
            val redirectTitle: String,
            @SerializedName("app_path")
            val appPath: String?,
            @SerializedName("is_read")
            var isRead: Boolean,
            @SerializedName("guide_type")
            var guideType: Int = -1,
            @SerializedName("id")
            val id: Int,
            @SerializedName("message_schedule_id")
            val messageScheduleId: Int,
            @SerializedName("is_active")
            val isActive: Boolean,
            var isNoMoreShow: Boolean = false
    )

    /**
     * Compile-time int codes 0, 1 and 2; because they are const val, they are inlined wherever
     * they are used.
     */
    companion object {
        const val TYPE_TEXT = 0
        const val TYPE_LINK = 1
        const val TYPE_APP_PATH = 2
    }
}
