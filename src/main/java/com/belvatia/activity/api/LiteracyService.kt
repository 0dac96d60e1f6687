/*
 * Retrofit endpoints for literacy and word practice: word lists for a special-practice unit or for
 * English textbook content, one question's detail, a per-question score upload, and the contents
 * of a class item. The Observable methods send their GET on subscription. The suspend methods
 * return a Response whose status the caller must check.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.WordClassBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface LiteracyService {

    @GET("/api/app_client/special_practice/get_special_practice_word")
    fun getSpecialPracticeWords(@Query("unit_id") unitId: Int): Observable<WordClassBean>

    @GET("/api/app_client/course_book/get_english_word_questions")
    fun getEnglishWordQuestions(@Query("content_id") contentId: Int): Observable<WordClassBean>

    @GET("/api/app_client/quality_course/attend_class/v1/get_literacy_detail")
    suspend fun getLiteracyDetail(@Query("question_unique_id") questionUniqueId: Long,
                                  @Query("question_mix_id") questionMixId: String): Response<CharacterWordDetail>

    /**
     * Content ids here travel as strings paired with a mix id, unlike the Int content_id of
     * getEnglishWordQuestions. All five values are sent as a form-encoded POST body.
     */
    @POST("/api/app_client/quality_course/attend_class/post_each_question_record")
    @FormUrlEncoded
    suspend fun postEachQuestionRecord(@Field("content_id") contentId: String,
                                       @Field("content_mix_id") contentMixId: String,
                                       @Field("detail_id") detailId: Int,
                                       @Field("score") score: Int,
                                       @Field("status") status: Int): Response<UpdateCharactersLogResultBean>

    @GET("/api/app_client/quality_course/attend_class/v1/get_literacy_contents")
    suspend fun getLiteracyContents(@Query("content_id") contentId: String,
                                    @Query("content_mix_id") contentMixId: String): Response<KnowCharactersListBean>
}
