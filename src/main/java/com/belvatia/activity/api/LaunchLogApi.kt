/*
 * Posts launch analytics: a launch log with grade and edition data, and a launch record with
 * device details. Both wrap the response in Result, so a network failure arrives as a Result
 * carrying an error in onNext instead of onError. Callers must therefore check isError and the
 * response status themselves.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface LaunchLogApi {

    @FormUrlEncoded
    @POST("/home/post_launch_log.json")
    fun postLaunchLog(@Field("is_registered") isRegistered: Int,
                      @Field("is_vip") isVip: Int,
                      @Field("grade") grade: Int,
                      @Field("chinese_edition") chineseEdition: Int,
                      @Field("math_edition") mathEdition: Int,
                      @Field("english_edition") englishEdition: Int,
                      @Field("location") location: String,
                      @Field("channel") channel: String): Observable<Result<BaseBean>>

    /**
     * battery is a Float and is written in its string form. oaid and aaid are nullable and omitted
     * when null, so the record still posts without them.
     */
    @FormUrlEncoded
    @POST("/api/app_client/launch/post_app_launch_record")
    fun postAppLaunchRecord(
            @Field("channel")channel:String,
            @Field("imei")imei:String,
            @Field("phone_model")phoneModel:String,
            @Field("system_version")systemVersion:String,
            @Field("network")network:String,
            @Field("battery")battery:Float,
            @Field("battery_charge")charge:Int,
            @Field("oaid")oaid:String?,
            @Field("aaid")aaid:String?
    ): Observable<Result<BaseBean>>
}
