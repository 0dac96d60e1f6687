/*
 * Fetches dictation questions for course-book content or for a special-practice section, and posts
 * handwriting feedback. The two fetches are RxJava Observables, and the feedback post is a suspend
 * call.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.course.AdjustStatus
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.data.model.tools.SubjectDictationBean
import io.reactivex.Observable
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface DictationApi {
    @GET("/api/app_client/course_book/get_dictation_questions")
    fun getDictationQuestions(@Query("content_id") contentId: Int): Observable<SubjectDictationBean>

    @GET("/api/app_client/special_practice/get_special_practice_dictation")
    fun getSpecialPracticeDictation(@Query("section_id") sectionId: Int): Observable<HomeDictationSecondBean>

    /**
     * The named parts word, pinyin and user_stroke_num are serialized through Retrofit's
     * configured converter. pic must already be a complete MultipartBody.Part with its own name
     * and file body.
     */
    @Multipart
    @POST("/api/app_client/special_practice/post_dictation_feedback")
    suspend fun postDictationFeedback(@Part("word") word: String,
                                      @Part("pinyin") pinyin: String,
                                      @Part("user_stroke_num") strokeNum: Int,
                                      @Part pic: MultipartBody.Part): Response<AdjustStatus>
}
