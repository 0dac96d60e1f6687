/*
 * Loads listening questions by special-practice section or by course-book content. Both calls
 * return ListeningQuestionBean as RxJava Observables.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.tools.ListeningQuestionBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface ListeningApi {
    @GET("/api/app_client/special_practice/get_special_practice_listening")
    fun getSpecialPracticeListening(@Query("section_id") sectionId: Int): Observable<ListeningQuestionBean>

    /**
     * This path lacks the /api/app_client prefix used by the section call, yet it parses into the
     * same type.
     */
    @GET("/course_book/get_listening_questions.json")
    fun getListeningQuestions(@Query("content_id") contentId: Int): Observable<ListeningQuestionBean>
}
