/*
 * Fetches course video data in two ways. searchVideoById is a suspend call that returns its result
 * wrapped in a Resource by callApiSafely. loadVideo is a callback-based Rx load tied to a
 * LifecycleOwner, and it sends failures to the error callback through handleError.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.VideoService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.CourseVideoBean
import com.belvatia.activity.data.model.course.VideoData
import com.belvatia.activity.http.exception.ApiException

class VideoRepository : BaseRepository<VideoService>() {

    suspend fun searchVideoById(videoId: String): Resource<CourseVideoBean> {
        return callApiSafely {
            secondaryApi.getTeacherQuestionVideo(videoId)
        }
    }

    fun loadVideo(lifecycleOwner: LifecycleOwner,
                  videoId: String,
                  success: (VideoData) -> Unit,
                  error: (ApiException) -> Unit) {
        api.getVideo(videoId)
                .observeOnUI(lifecycleOwner)
                .subscribe({
                    // A response without data is reported as error code 10000
                    it.data?.let (success) ?: handleError(error, ApiException(10000))
                }) { handleError(error, it) }
    }

    companion object {
        /**
         * This is the single shared instance, built on first access; Kotlin's default lazy mode
         * makes that creation synchronized.
         */
        val instance by lazy { VideoRepository() }
    }
}
