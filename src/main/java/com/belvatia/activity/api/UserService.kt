/*
 * Retrofit endpoints for the signed-in user: training and VIP status, home-page data, parent and
 * phone binding, reading and uploading the profile, avatar upload, device grade, and logout. The
 * calls mix RxJava Observables, which send on each subscription, with suspend functions that
 * return a Response for the caller to check.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.PaidCampUserBean
import com.belvatia.activity.data.model.common.UploadUserInfoBean
import com.belvatia.activity.data.model.common.UserHomeBean
import com.belvatia.activity.data.model.common.UserInfoBean
import com.belvatia.activity.data.model.mine.BindParentBean
import com.belvatia.activity.data.model.mine.BindPhoneBean
import com.belvatia.activity.data.model.vip.VipBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface UserService {

    @GET("/api/app_client/home/get_paid_train_status")
    fun getPaidTrainStatus(): Observable<PaidCampUserBean>

    /**
     * Wrapping the body in Result delivers a network failure as an emitted value instead of an
     * error signal, so the stream does not end with onError.
     */
    @GET("/task/get_my_page.json")
    fun getMyPage(@Query("version") version: String?): Observable<Result<UserHomeBean>>

    @GET("/api/app_client/scholarship/get_device_scholarship")
    fun getDeviceScholarship(@Query("version") version: String?): Observable<Result<UserHomeBean>>

    @GET("/weixin/check_bind_user.json")
    fun checkBindUser(): Observable<BindParentBean>

    @GET("/register/get_binding_phone.json?version=1")
    fun getBindingPhone(): Observable<BindPhoneBean>

    @POST("/api/app_client/user/logout")
    @FormUrlEncoded
    suspend fun logout(@Field("uid") uid: String): Response<BaseBean>

    @GET("/register/check_vip_status.json?ge_4_0=1")
    fun checkVipStatus(): Observable<VipBean>

    @GET("/api/app_client/user/get_user_info")
    @Headers("xxb-custom-timeout: 5")
    suspend fun getUserInfo(): Response<UserInfoBean>

    /**
     * Null arguments are left out of the form body, so only the fields the caller gives are sent.
     */
    @FormUrlEncoded
    @POST("/kecheng/upload_user_info.json")
    suspend fun uploadUserInfo(@Field("grade_code") gradeCode: Int?,
                               @Field("nickname") nickName: String?,
                               @Field("gender") gender: String?,
                               @Field("province") province: String?,
                               @Field("city") city: String?): Response<UploadUserInfoBean>

    @Multipart
    @POST("kecheng/upload_user_info.json")
    fun uploadUserInfoFile(@Part avatar: MultipartBody.Part): Observable<UploadUserInfoBean>

    @POST("/api/app_client/launch/post_app_device_grade")
    @FormUrlEncoded
    suspend fun postAppDeviceGrade(@Field("grade") grade: Int): Response<BaseBean>
}
