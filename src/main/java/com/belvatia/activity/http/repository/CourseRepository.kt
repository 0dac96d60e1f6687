/*
 * Exposes course and question endpoints (question lists, question feedback with image upload,
 * course evaluation, study pop-up acknowledgement and course switch info) as suspend functions.
 * Each method forwards its arguments to one secondaryApi call wrapped in callApiSafely from
 * BaseRepository, so callers get that wrapper's result type. No state is kept between calls.
 */
package com.belvatia.activity.http.repository

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.common.QuestionFeedBackTypeList
import com.belvatia.activity.data.model.common.QuestionFeedbackPic
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.api.CourseQuestionApi
import okhttp3.MultipartBody

class CourseRepository : BaseRepository<CourseQuestionApi>() {

    companion object {
        /**
         * Built on first access; Kotlin's default lazy mode is synchronized, so concurrent first
         * readers get the same instance.
         */
        val instance: CourseRepository by lazy { CourseRepository() }
    }

    /**
     * The return type is inferred from callApiSafely and the API method rather than declared.
     */
    suspend fun postQuestionFeedback(
        typeList: String?,
        detail: String?,
        qid: Int,
        images: String?
    ) = callApiSafely {
        secondaryApi.postQuestionFeedback(typeList, detail, qid, images)
    }

    suspend fun getQuestionsWithIds(questionIds: String?): Resource<NewQuestionListBean> {
        return callApiSafely { secondaryApi.getSpecialPracticeQuestions(questionIds) }
    }

    suspend fun uploadQuestionFeedbackPic(image: MultipartBody.Part?): Resource<QuestionFeedbackPic> {
        return callApiSafely { secondaryApi.postFeedbackImage(image) }
    }

    suspend fun getQuestionFeedbackOptions(): Resource<QuestionFeedBackTypeList> {
        return callApiSafely { secondaryApi.getQuestionFeedbackTypes() }
    }

    suspend fun postCourseFeedback(subSectionId: Long, evaluation: Int, type: String?, comment: String?): Resource<BaseBean> {
        return callApiSafely {
            // Null type or comment are sent as empty strings, while the other methods here pass
            // nullable arguments through unchanged.
            secondaryApi.submitSubCourseEvaluation(subSectionId, evaluation, type.orEmpty(), comment.orEmpty())
        }
    }

    suspend fun postLearningPagePopDone(id: Long): Resource<BaseBean> {
        return callApiSafely { secondaryApi.postStudyPagePopWindow(id) }
    }

    suspend fun getCourseQuestions(contentId: String?, contentMixId: String?, type: Int): Resource<NewQuestionListBean> {
        return callApiSafely { secondaryApi.getQuestions(contentId, contentMixId, type) }
    }

    /**
     * The result type is inferred here too.
     */
    suspend fun getCourseSwitchInfo(courseMixId: String?) = callApiSafely {
        secondaryApi.getSwitchCourseInfo(courseMixId)
    }
}
