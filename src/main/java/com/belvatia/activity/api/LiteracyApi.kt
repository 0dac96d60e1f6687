/*
 * Fetches literacy word lists for course-book content or special-practice sections, and the detail
 * for a single word by id. All three calls are RxJava Observables.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.IndexCharacterWordsBean
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

interface LiteracyApi {
    @GET("/api/app_client/course_book/get_literacy_questions")
    fun getLiteracyQuestions(@Query("content_id") contentId: Int): Observable<IndexCharacterWordsBean>

    /**
     * word_id is a Long, as is the section id below, while getLiteracyQuestions takes an Int
     * content id.
     */
    @GET("/basic_resource/get_literacy_data.json")
    fun getLiteracyData(@Query("word_id") word_id: Long): Observable<CharacterWordDetail>

    @GET("/special_practice/get_special_practice_book_literacy.json")
    fun getSpecialPracticeLiteracy(@Query("section_id") sectionId: Long): Observable<IndexCharacterWordsBean>
}
