/*
 * Declares the one-key, phone and third-party login endpoints, each returning LoginBean through
 * RxJava. It also has suspend calls to read grade info and to post the chosen editions. A non-null
 * String field is always present in the form, so the caller must supply a value for every such
 * parameter, even one that does not apply to the chosen login type.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.common.LoginBean
import com.belvatia.activity.data.model.common.PostResultBean
import com.belvatia.activity.data.model.guide.ChooseGuideInfo
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginApi {
    @FormUrlEncoded
    @POST("/api/app_client/user/v2/one_key_login")
    fun oneKeyLogin(@Field("one_key_login_token") token: String,
                    @Field("phone_model") model: String,
                    @Field("channel") channel: String): Observable<LoginBean>

    /**
     * countryCode is the only nullable field and is omitted when null. Every other field is always
     * sent, so a phone login still passes the qq, weibo, weixin, union and xiaomi id fields.
     */
    @FormUrlEncoded
    @POST("/api/app_client/user/phone_login")
    fun phoneLogin(@Field("login_type") loginType: String,
                   @Field("channel") channel: String,
                   @Field("phone_model") phoneModel: String,
                   @Field("nickname") nickName: String,
                   @Field("portrait") potrait: String,
                   @Field("country_code") countryCode: Int?,
                   @Field("phone_number") phoneNumber: String,
                   @Field("code") code: String,
                   @Field("is_voice") isVoice: Int,
                   @Field("qq_id") qqId: String,
                   @Field("weibo_id") weiboId: String,
                   @Field("weixin_id") weixinId: String,
                   @Field("device_id") deviceId: String,
                   @Field("union_id") unionId: String,
                   @Field("xiaomi_id") xiaomiId: String): Observable<LoginBean>

    /**
     * This path has no leading slash, so Retrofit resolves it relative to the base URL's path
     * rather than the host root. It also lacks the country_code and is_voice fields that
     * phoneLogin sends.
     */
    @FormUrlEncoded
    @POST("login/napi/5/third_login.json")
    fun thirdLogin(@Field("login_type") loginType: String,
                   @Field("channel") channel: String,
                   @Field("phone_model") phoneModel: String,
                   @Field("nickname") nickName: String,
                   @Field("portrait") potrait: String,
                   @Field("phone_number") phoneNumber: String,
                   @Field("code") code: String,
                   @Field("qq_id") qqId: String,
                   @Field("weibo_id") weiboId: String,
                   @Field("weixin_id") weixinId: String,
                   @Field("device_id") deviceId: String,
                   @Field("union_id") unionId: String,
                   @Field("xiaomi_id") xiaomiId: String): Observable<LoginBean>

    /**
     * course_stage_type defaults to "2" and is sent unless the caller overrides it.
     * select_stage_type defaults to null and is then left out, and editionList is also dropped
     * when null. Kotlin default arguments apply only to Kotlin callers; Java callers must pass
     * every value.
     */
    @FormUrlEncoded
    @POST("/api/app_client/quality_course/learning_plan/v2/post_grade_edition_info")
    suspend fun postChooseEditionList(@Field("edition_list") editionList: String?,
                                      @Field("course_stage_type") course_stage_type: String = "2",
                                      @Field("select_stage_type") select_stage_type: Int? = null): Response<PostResultBean>

    @GET("/api/app_client/quality_course/learning_plan/get_grade_info")
    suspend fun getGradeInfo(): Response<ChooseGuideInfo>

}
