/*
 * Uploads study usage time for a grade and posts a model study plan. Both calls take their payload
 * as one pre-serialized data string in a form field.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.tools.UploadLearnTimeBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface StudyTimeApi {
    /**
     * json is sent as the single data field, so callers must serialize the usage records before
     * calling.
     */
    @FormUrlEncoded
    @POST("/user_data/napi/5/post_using_time.json")
    fun postUsingTime(@Field("grade")grade:Int,
                      @Field("data")json:String): Observable<UploadLearnTimeBean>

    @FormUrlEncoded
    @POST("/api/app_client/scholarship/post_model_study_plan")
    suspend fun postModelStudyPlan(@Field("data") data: String): Response<BaseBean>
}
