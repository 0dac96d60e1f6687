/*
 * Declares the HTTP endpoints the app uses for shared data: common settings, banners, notices,
 * entrance and banner-view tracking, the push switch, user feedback, SMS codes and audio uploads.
 * Retrofit builds the implementation. Methods returning Observable send their request when
 * subscribed and report a non-2xx status as an error. Suspend methods returning Response hand back
 * the status and body without throwing on HTTP errors, so callers must check isSuccessful. Paths
 * starting with "/" resolve against the host root, not against any path on the base URL.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.BannerEntranceInfoBean
import com.belvatia.activity.data.model.common.BannerImagesBean
import com.belvatia.activity.data.model.common.CommonConfigBean
import com.belvatia.activity.data.model.mine.PromoteCodeBean
import com.belvatia.activity.data.model.mine.ServiceQuestionBean
import com.belvatia.activity.data.model.tools.SwitchBookBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CommonApi {
    @GET("/api/app_client/home/get_app_common_settings")
    fun getCommonSettings() : Observable<CommonConfigBean>

    /**
     * None of the three parameters is nullable, so every request carries group, weight and
     * device_model as query values.
     */
    @GET("/api/app_client/home/banner/get_common_banner")
    suspend fun getCommonBanner(@Query("group") group: Int,
                                @Query("weight") weight: Int,
                                @Query("device_model") model: String): Response<BannerImagesBean>

    @GET("/api/app_client/home/banned_temp_promote_qrcode")
    fun getPromoteQrcode(): Observable<PromoteCodeBean>

    /**
     * list is sent as one query value exactly as given, so the caller must join several entrance
     * ids into that string before the call.
     */
    @GET("/api/app_client/home/get_banner")
    fun getBanner(@Query("entrance_id_list") list: String,
                  @Query("grade") grade: Int): Observable<BannerEntranceInfoBean>

    @FormUrlEncoded
    @POST("/api/app_client/home/post_entrance_data")
    fun postEntranceData(@Field("event_id") eventId: String): Observable<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/launch/update_app_message_push_switch")
    suspend fun updateMessagePushSwitch(@Field("switch") switch: String): Response<BaseBean>

    @GET("/api/app_client/home/v2/notice_info")
    suspend fun getNoticeInfo(): Response<ServiceQuestionBean>

    @FormUrlEncoded
    @POST("/api/app_client/home/banner/post_banner_pv")
    suspend fun postBannerView(@Field("content_id") contentId: String): Response<BaseBean>

    @GET("/special_practice/get_special_practice_book_list.json")
    fun getSpecialPracticeBookList(
            @Query("subject") subject: Int,
            @Query("type") type: Int,
            @Query("grade") grade: Int,
            @Query("term") term: Int): Observable<SwitchBookBean>
    /**
     * 上传点击入口数据日志
     */
    @FormUrlEncoded
    @POST("/api/app_client/home/upload_app_entrance_click")
    fun uploadEntranceClick(@Field("app_entrance")appEntrance:Int): Observable<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/launch/upload_app_version_release_record")
    suspend fun postAppVersionRelease(@Field("app_release_info_id") appReleaseInfoId: Long): Response<BaseBean>

    /**
     * A null info leaves the info field out of the form body entirely, while openid is always
     * sent.
     */
    @FormUrlEncoded
    @POST("/weixin/send_once_msg.json")
    fun sendWeixinMessage(@Field("openid") openId: String, @Field("info") info: String?): Observable<BaseBean>

    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/post_user_feedback")
    suspend fun postUserFeedback(@Field("type_list") typeList: String, @Field("detail") detail: String, @Field("images") images: String): Response<BaseBean>

    /**
     * A null codeId is omitted from the form, and the request then carries only phone_number and
     * is_voice.
     */
    @FormUrlEncoded
    @POST("/api/app_client/user/chuanglan_sms")
    fun sendSmsCode(@Field("phone_number") phone: String, @Field("code_id") codeId: Int?, @Field("is_voice") isVoice: Int): Observable<BaseBean>

    @Multipart
    @POST("/kecheng/napi/5/upload_spoken")
    fun uploadSpokenAudio(@Part file:MultipartBody.Part, @Part question:MultipartBody.Part, @Part offline:MultipartBody.Part): Observable<BaseBean>

    /**
     * question_id_v2 and audio_file are skipped when null, so a request may contain only
     * content_question_id and offset_file_path.
     */
    @Multipart
    @POST("/api/app_client/quality_course/attend_class/v2/upload_user_audio")
    fun uploadUserAudio(
            @Part content_question_id:MultipartBody.Part,
            @Part question_id_v2:MultipartBody.Part?,
            @Part audio_file:MultipartBody.Part?,
            @Part offset_file_path:MultipartBody.Part): Observable<BaseBean>
}
