/*
 * Single form-POST endpoint that completes the scholarship check-in task. Its uid defaults to the
 * user id read from AppLike whenever the caller leaves it out.
 */
package com.belvatia.activity.api

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.scholar.SignAndReceiveBean
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ScholarshipSignService {

    @POST("/api/app_client/scholarship/v1/finish_check_in_task")
    @FormUrlEncoded
    suspend fun signAndReceiveScholarship(
            @Field("uid") userId: String? = AppLike.instance.userId
    ): Response<SignAndReceiveBean>
}
