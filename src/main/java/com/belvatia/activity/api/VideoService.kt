/*
 * Two endpoints fetch video data: an Observable GET keyed by a parameter string, and a suspend GET
 * for a teacher's question video that returns a Response.
 */
package com.belvatia.activity.api

import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.data.model.course.VideoBean
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface VideoService {
    @GET("/kecheng/get_video.json")
    fun getVideo(
            @Query("parameter") params: String
    ): Observable<VideoBean>

    @GET("/api/app_client/quality_course/attend_class/get_teacher_question_video")
    suspend fun getTeacherQuestionVideo(
        @Query("video_id") videoId: String
    ): Response<CourseVideoBean>
}
