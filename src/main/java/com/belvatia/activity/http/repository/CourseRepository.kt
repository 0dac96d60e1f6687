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
         * Kotlin's lazy is synchronized by default, so concurrent first calls share one instance.
         * The constructor stays public, so separate instances can still be made.
         */
        val instance: CourseRepository by lazy { CourseRepository() }
    }

    /**
     * The return type is inferred from callApiSafely. Changing what that helper returns changes
     * this signature without any edit here.
     */
    suspend fun postQuestionFeedback(
        typeList: String?,
        detail: String?,
        qid: Int,
        images: String?
    ) = callApiSafely {
        getSecondaryApi().postQuestionFeedback(typeList, detail, qid, images)
    }

    suspend fun getQuestionsWithIds(questionIds: String?): Resource<NewQuestionListBean> {
        return callApiSafely { getSecondaryApi().getSpecialPracticeQuestions(questionIds) }
    }

    /**
     * A null part is forwarded unchanged.
     */
    suspend fun uploadQuestionFeedbackPic(image: MultipartBody.Part?): Resource<QuestionFeedbackPic> {
        return callApiSafely { getSecondaryApi().postFeedbackImage(image) }
    }

    suspend fun getQuestionFeedbackOptions(): Resource<QuestionFeedBackTypeList> {
        return callApiSafely { getSecondaryApi().getQuestionFeedbackTypes() }
    }

    suspend fun postCourseFeedback(subSectionId: Long, evaluation: Int, type: String?, comment: String?): Resource<BaseBean> {
        return callApiSafely {
            getSecondaryApi().submitSubCourseEvaluation(subSectionId, evaluation, type, comment)
        }
    }

    suspend fun postLearningPagePopDone(id: Long): Resource<BaseBean> {
        return callApiSafely { getSecondaryApi().postStudyPagePopWindow(id) }
    }

    suspend fun getCourseQuestions(contentId: String?, contentMixId: String?, type: Int): Resource<NewQuestionListBean> {
        return callApiSafely { getSecondaryApi().getQuestions(contentId, contentMixId, type) }
    }

    /**
     * The return type is inferred here too, unlike the explicitly typed methods.
     */
    suspend fun getCourseSwitchInfo(courseMixId: String?) = callApiSafely {
        getSecondaryApi().getSwitchCourseInfo(courseMixId)
    }
}
