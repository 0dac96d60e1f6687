/*
 * Uploads question-answer records in two styles. The subject and section methods post through api
 * as RxJava chains tied to a LifecycleOwner by observeOnUI, and they report through success and
 * error callbacks. The content-log upload is instead a suspend call on secondaryApi wrapped in
 * callApiSafely, and it returns a Resource. In the callback style the private consumers unwrap
 * response.data before calling success, and failures are routed to handleError with the caller's
 * error lambda. A single instance is created lazily.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.QuestionRecordService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.ContentReportBean
import com.belvatia.activity.data.model.tools.PostSectionQuestionLogBean
import com.belvatia.activity.data.model.tools.PostSubjectQuestionLogBean
import com.belvatia.activity.http.exception.ApiException
import io.reactivex.functions.Consumer

class ResultRepository : BaseRepository<QuestionRecordService>() {

    fun postSubjectQuestionLogs(
        lifecycleOwner: LifecycleOwner,
        activityId: Int,
        contentId: Int,
        json: String,
        success: (PostSubjectQuestionLogBean.Data) -> Unit,
        error: (e: ApiException) -> Unit
    ) {
        // Unlike the pay calls, the subscription goes through observeOnUI with lifecycleOwner;
        // failures go to handleError with error.
        api.postCourseBookQuestionRecord(
            type = contentId,
            contentId = activityId,
            data = json
        ).observeOnUI(lifecycleOwner = lifecycleOwner)
            .subscribe(SubjectQuestionLogConsumer(success), Consumer { handleError(error, it) })
    }

    fun postSectionQuestionLogs(
        lifecycleOwner: LifecycleOwner,
        activityId: Int,
        contentId: Int,
        kidId: Int?,
        json: String,
        success: (PostSectionQuestionLogBean.Data) -> Unit,
        error: (e: ApiException) -> Unit
    ) {
        // kidId may be null and is sent as cateId; activityId goes to sectionId and contentId goes
        // to type.
        api.postSpecialQuestionRecord(
            type = contentId,
            sectionId = activityId,
            cateId = kidId,
            data = json
        ).observeOnUI(lifecycleOwner = lifecycleOwner)
            .subscribe(SectionQuestionLogConsumer(success), Consumer { handleError(error, it) })
    }


    /**
     * score is sent as score and contentMixId as content_mix_id; studyLength defaults to
     * "0" and actualWatchVideoLength to null, both forwarded as given.
     */
    suspend fun uploadSubSectionContentLogs(contentId: Int, contentMixId: String, score: Int,
                                       record: String,studyLength:String="0",actualWatchVideoLength:Int?=null
    ): Resource<ContentReportBean> {
        // No lifecycle owner or callback is involved here: the caller suspends until callApiSafely
        // produces the Resource.
        return callApiSafely {
            secondaryApi.postAttendClassQuestionRecord(contentId = contentId
                ,mixId = contentMixId,score = score,studyLength = studyLength,data = record,videoActualWatchLength = actualWatchVideoLength)
        }
    }

    /**
     * Adapts the success lambda to RxJava's Consumer, passing on only the data field of the
     * response.
     */
    private class SectionQuestionLogConsumer(
        private val success: (PostSectionQuestionLogBean.Data) -> Unit
    ) : Consumer<PostSectionQuestionLogBean> {
        override fun accept(response: PostSectionQuestionLogBean) {
            success(response.data)
        }
    }

    private class SubjectQuestionLogConsumer(
        private val success: (PostSubjectQuestionLogBean.Data) -> Unit
    ) : Consumer<PostSubjectQuestionLogBean> {
        override fun accept(response: PostSubjectQuestionLogBean) {
            success(response.data)
        }
    }


    /**
     * Created on first access and shared afterwards; the default mode of lazy synchronizes that
     * first creation.
     */
    companion object {
        val instance: ResultRepository by lazy { ResultRepository() }
    }
}
