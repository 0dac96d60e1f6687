/*
 * Form-POST endpoints that upload answer records, one each for special practice, textbook content
 * and an attended class. The first two are RxJava Observables, sent when subscribed. The class
 * report is a suspend call that returns a Response.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.course.ContentReportBean
import com.belvatia.activity.data.model.tools.PostSectionQuestionLogBean
import com.belvatia.activity.data.model.tools.PostSubjectQuestionLogBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface QuestionRecordService {

    /**
     * The Kotlin names differ from the wire names: sectionId is sent as catalog_id and cateId as
     * subtype. A null cateId is left out of the body.
     */
    @POST("/api/app_client/special_practice/post_special_question_record")
    @FormUrlEncoded
    fun postSpecialQuestionRecord(
            @Field("catalog_id") sectionId: Int,
            @Field("type") type: Int,
            @Field("subtype") cateId: Int?,
            @Field("data") data: String): Observable<PostSectionQuestionLogBean>

    @POST("/api/app_client/course_book/update_course_book_question_record")
    @FormUrlEncoded
    fun postCourseBookQuestionRecord(
            @Field("content_id") contentId: Int,
            @Field("type") type: Int,
            @Field("data") data: String): Observable<PostSubjectQuestionLogBean>

    /**
     * A null videoActualWatchLength leaves that field out of the body, and studyLength is sent as
     * text.
     */
    @POST("/api/app_client/quality_course/attend_class/post_question_record")
    @FormUrlEncoded
    suspend fun postAttendClassQuestionRecord(
        @Field("content_id") contentId: Int,
        @Field("content_mix_id") mixId: String,
        @Field("score") score: Int,
        @Field("study_length") studyLength: String,
        @Field("records") data: String,
        @Field("video_actual_watch_length") videoActualWatchLength: Int?
    ): Response<ContentReportBean>
}
