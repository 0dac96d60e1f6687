/*
 * Loads oral questions by course-book content id or by special-practice section id. Both calls
 * parse into SubjectArithmeticBean and run as RxJava Observables.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface OralQuestionApi {

    @GET("/course_book/get_oral_questions.json")
    fun getOralQuestions(@Query("content_id") contentId: Int): Observable<SubjectArithmeticBean>

    @GET("/api/app_client/special_practice/get_special_practice_oral_question")
    fun getSpecialPracticeOralQuestions(@Query("section_id") sectionId: Int): Observable<SubjectArithmeticBean>
}
