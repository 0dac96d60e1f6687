/*
 * Reads the unread-message summary, pages through messages and marks messages as read. All three
 * are suspend calls returning Response.
 */
package com.belvatia.activity.api

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.common.LoginTokenBean
import com.belvatia.activity.data.model.mine.MessageBean
import com.belvatia.activity.data.model.mine.UnreadMessageInfo
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface MessageApi {
    @GET("/api/app_client/user/messagecenter")
    suspend fun getUnreadMessageInfo(): Response<UnreadMessageInfo>

    /**
     * Called with no arguments, uid and page_num are null and left out of the query, and page_size
     * is 20.
     */
    @GET("/api/app_client/user/message_detail")
    suspend fun getMessageList(@Query("uid") uid: String? = null,
                               @Query("page_num") pageNum: Int? = null,
                               @Query("page_size") pageSize: Int = 20): Response<MessageBean>

    /**
     * The uid default reads AppLike.instance.userId at each call, so it reflects the current user.
     * A null uid or messageId is omitted from the form.
     */
    @FormUrlEncoded
    @POST("/api/app_client/user/message_read")
    suspend fun postMessageHaveRead(@Field("uid") uid: String? = AppLike.instance.userId,
                                    @Field("message_id") messageId: String? = null): Response<LoginTokenBean>

}
