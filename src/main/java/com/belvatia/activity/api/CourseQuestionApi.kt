/*
 * Declares endpoints used during course study: recording pop-window views, posting question
 * feedback and feedback images, rating sub-courses, loading question lists and course switch info,
 * and fetching feedback types. All are suspend functions returning Response. Nullable String
 * parameters are left out of the form or query when null.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.data.model.course.CourseSwitchInfoBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface CourseQuestionApi {

    @FormUrlEncoded
    @POST("/api/app_client/quality_course/learning_plan/post_study_page_pop_window")
    suspend fun postStudyPagePopWindow(@Field("pop_id") popId: Long): Response<BaseBean>

    /**
     * typeList, detail and images are nullable and dropped from the form when null. qid is always
     * sent, so a post carrying only the question id is possible.
     */
    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/post_question_feedback")
    suspend fun postQuestionFeedback(@Field("type_list") typeList: String?,
                                     @Field("detail") detail: String?,
                                     @Field("qid") qid: Int,
                                     @Field("images") images: String?): Response<BaseBean>

    /**
     * Unlike postQuestionFeedback, every field here is non-null, so reasonType and comment are
     * always present in the form.
     */
    @FormUrlEncoded
    @POST("/api/app_client/quality_course/attend_class/sub_course_evaluation")
    suspend fun submitSubCourseEvaluation(@Field("subsection_id") subsectionId: Long,
                                          @Field("evaluation") evaluation: Int,
                                          @Field("reason_type") reasonType: String,
                                          @Field("comment") comment: String): Response<BaseBean>

    /**
     * contentId and contentMixId may each be null and are then left out of the query, while type
     * is always sent.
     */
    @GET("/api/app_client/quality_course/attend_class/get_questions")
    suspend fun getQuestions(@Query("content_id") contentId: String?,
                             @Query("content_mix_id") contentMixId: String?,
                             @Query("type") type: Int): Response<NewQuestionListBean>

    @GET("/api/app_client/quality_course/learning_plan/get_switch_course_info")
    suspend fun getSwitchCourseInfo(@Query("course_mix_id") courseMixId: String?): Response<CourseSwitchInfoBean>

    @GET("/api/app_client/quality_course/attend_class/get_question_feedback_type")
    suspend fun getQuestionFeedbackTypes(): Response<QuestionFeedBackTypeList>

    @Multipart
    @POST("/api/app_client/quality_course/attend_class/post_feedback_image")
    suspend fun postFeedbackImage(@Part pic: MultipartBody.Part?): Response<QuestionFeedbackPic>

    /**
     * questions is sent as one query value and omitted when null. The result parses into the same
     * NewQuestionListBean as getQuestions.
     */
    @GET("/api/app_client/special_practice/questions/get_questions")
    suspend fun getSpecialPracticeQuestions(@Query("questions")
                                            questions: String?): Response<NewQuestionListBean>

}
