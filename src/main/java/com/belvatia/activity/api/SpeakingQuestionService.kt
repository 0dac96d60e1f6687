/*
 * Two GET endpoints return speaking questions, one keyed by special-practice section and one by
 * textbook content. Both are Observables, so every subscription sends a new request.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.tools.SpeakingQuestionBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface SpeakingQuestionService {

    @GET("/api/app_client/special_practice/get_special_practice_speaking")
    fun getSpecialPracticeSpeaking(
            @Query("section_id") sectionId: Int
    ): Observable<SpeakingQuestionBean>

    @GET("/course_book/get_speaking_questions.json")
    fun getSpeakingQuestions(
            @Query("content_id") contentId: Int
    ): Observable<SpeakingQuestionBean>
}
