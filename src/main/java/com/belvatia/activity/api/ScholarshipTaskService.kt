/*
 * Form-POST endpoints for scholarship tasks: creating a task, finishing one in the older way with
 * a star count and client version, and finishing a course subsection task. The first two are
 * Observables sent on subscription; the last is a suspend call returning a Response.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.TaskCoinBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ScholarshipTaskService {

    @POST("/api/app_client/scholarship/create_task")
    @FormUrlEncoded
    fun createTask(@Field("task") task: String): Observable<BaseBean>

    /**
     * zb_id and class_id are left out of the body when null.
     */
    @POST("/api/app_client/scholarship/old_finish_task")
    @FormUrlEncoded
    fun oldFinishTask(@Field("task") task: String,
                      @Field("zb_id") id: String?,
                      @Field("star_num") num: Int,
                      @Field("class_id") classId: Int?,
                      @Field("version") build: String,
                      @Field("api_version") apiVersion: Int): Observable<TaskCoinBean>

    @POST("/api/app_client/quality_course/attend_class/finish_subsection_task")
    @FormUrlEncoded
    suspend fun finishSubsectionTask(@Field("subsection_id") subsectionId: Long,
                                     @Field("star_num") num: Int, @Field("task") task: String): Response<TaskCoinBean>

}
