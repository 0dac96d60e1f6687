/*
 * Retrofit HTTP endpoints for textbook courses: catalog lookup, section contents, course structure
 * type, practice and exam questions, and exam results. Methods returning Observable are RxJava 2
 * streams that send their GET each time they are subscribed to. The suspend methods return a
 * Response, so a non-2xx status reaches the caller as a value to check rather than as a thrown
 * error. The only value the calls share is the default user id read from AppLike.
 */
package com.belvatia.activity.api

import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.data.model.tools.SubjectCateBean
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectExamBean
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface CourseBookService {

    /**
     * Nullable filters are left out of the query string when null, so subject is the only
     * parameter that is always sent.
     */
    @GET("/api/app_client/course_book/get_course_book_catalog")
    fun getCourseBookCatalog(
            @Query("edition") edition: Int?,
            @Query("subject") subject: Int,
            @Query("book_id") bookId: Int?,
            @Query("grade") grade: Int?,
            @Query("term") term: Int?
    ): Observable<SubjectCateBean>

    @GET("/api/app_client/course_book/get_course_book_contents")
    suspend fun getCourseBookContents(
            @Query("section_id") sectionId: Int
    ): Response<SubjectClassContentBean>

    @GET("/api/app_client/course_book/get_course_book_type")
    suspend fun getCourseBookType(
            @Query("subject") subject: Int
    ): Response<CourseStructureBean>

    /**
     * When a caller leaves out uid, the default is read from AppLike on each call, so the request
     * carries whoever is the current user at that moment. mode is sent as 1 unless the caller
     * gives another value.
     */
    @GET("/api/app_client/course_book/get_practice_questions_v1")
    fun getSubjectExerciseFlow(
            @Query("content_id") contentId: Int,
            @Query("mode") mode: Int = 1,
            @Query("uid") userId: String? = AppLike.instance.userId
    ): Observable<SubjectExerciseBean>

    @GET("/api/app_client/course_book/get_course_book_exam_questions")
    fun getCourseBookExamQuestions(@Query("content_id") contentId: Int): Observable<SubjectExamBean>

    @GET("/api/app_client/course_book/get_course_book_exam_result")
    fun getCourseBookExamResult(@Query("content_id") contentId: Int): Observable<SubjectExamResultBean>

    @GET("/api/app_client/live/exam_result")
    suspend fun getLiveClassExamResult(
        @Query("content_id") contentId: Int,
        @Query("uid") userId: String? = AppLike.instance.userId
    ): Response<SubjectExamResultBean>
}
