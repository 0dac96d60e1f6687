/*
 * Fetches textbook catalogs, content lists, exercise and exam questions, and exam results from
 * CourseBookService. Each Rx loader runs its request and, for question lists, maps the response
 * into the shared question-list bean. It then applies observeOnUI and delivers the value through a
 * small consumer class, while failures go to handleError together with the caller's error
 * callback. Suspend loaders wrap one secondaryApi call in callApiSafely. A single lazily created
 * instance is exposed through the companion object.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.CourseBookService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.CourseStructureBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.tools.SubjectCateBean
import com.belvatia.activity.data.model.tools.SubjectClassContentBean
import com.belvatia.activity.data.model.tools.SubjectClassWrapper
import com.belvatia.activity.data.model.tools.SubjectExamResultBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.http.exception.ApiException
import io.reactivex.functions.Consumer

/**
 * Rx loaders use api and are bound to lifecycleOwner through observeOnUI; suspend loaders use
 * secondaryApi and return a Resource instead of taking callbacks.
 */
class SubjectRepository : BaseRepository<CourseBookService>() {

    //三级目录
    fun loadSubjectClasses(
        lifecycleOwner: LifecycleOwner,
        grade: Int,
        subjectType: Int,
        map: (SubjectCateBean.Data) -> List<SubjectClassWrapper>,
        success: (List<SubjectClassWrapper>) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // Unfiltered catalog: grade and subjectType go in the second and third argument slots, and
        // the other three slots are null.
        api.getCourseBookCatalog(null, grade, subjectType, null, null)
            .observeOnUI(lifecycleOwner)
            .subscribe(SubjectCateConsumer(success, map), Consumer { handleError(error, it) })
    }

    //三级目录内容列表
    suspend fun getSubjectClassContents(
        classId: Int
    ): Resource<SubjectClassContentBean> {
        return callApiSafely { secondaryApi.getCourseBookContents(classId) }
    }

    //获取切换科目
    suspend fun getSubjectSwitchInfo(subject: Int): Resource<CourseStructureBean> {
        return callApiSafely { secondaryApi.getCourseBookType(subject) }
    }

    //三级目录筛选
    fun loadFilteredSubjectClasses(
        lifecycleOwner: LifecycleOwner,
        grade: Int,
        subjectType: Int,
        section: Int?,
        semester: Int?,
        map: (SubjectCateBean.Data) -> List<SubjectClassWrapper>,
        success: (List<SubjectClassWrapper>) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // The filtered query puts subjectType in the fourth slot instead of the third, with
        // semester first and section last; a null semester or section is passed through as is.
        api.getCourseBookCatalog(semester, grade, null, subjectType, section).observeOnUI(lifecycleOwner)
            .subscribe(SubjectCateConsumerSecond(success, map), Consumer { handleError(error, it) })
    }

    //课本目录试卷题目
    fun loadExamQuestions(
        lifecycleOwner: LifecycleOwner,
        id: Int,
        next: Consumer<NewQuestionListBean>,
        success: (NewQuestionListBean) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // next is attached after the mapper and before observeOnUI, so it receives each converted
        // bean before success does.
        api.getCourseBookExamQuestions(id)
            .map(ExamToQuestionListMapper)
            .doOnNext(next)
            .observeOnUI(lifecycleOwner)
            .subscribe(QuestionListConsumer(success), Consumer { handleError(error, it) })
    }

    //三级目录试卷结果
    fun loadExamResult(
        lifecycleOwner: LifecycleOwner,
        id: Int,
        success: (SubjectExamResultBean.Data) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // The raw result bean is not mapped here; ExamResultConsumer strips it down to its data.
        api.getCourseBookExamResult(id).observeOnUI(lifecycleOwner)
            .subscribe(ExamResultConsumer(success), Consumer { handleError(error, it) })
    }

    /**
     * Returns the same exam-result bean type as loadExamResult, but keyed by a content id and
     * returned whole inside a Resource.
     */
    suspend fun getLiveClassExamResult(contentId: Int): Resource<SubjectExamResultBean> {
        return callApiSafely { secondaryApi.getLiveClassExamResult(contentId) }
    }

    //针对课程
    fun loadExerciseQuestions(
        lifecycleOwner: LifecycleOwner,
        lessonId: Int,
        type: Int,
        success: (List<NewQuestionListBean.Question>, List<SubjectExerciseBean.ExplainVideo>?) -> Unit,
        error: (ApiException) -> Unit
    ) {
        // The mapper keeps the video list, which QuestionListPairConsumer then passes to success
        // beside the questions.
        api.getSubjectExerciseFlow(lessonId, type)
            .map(ExerciseToQuestionListMapper)
            .observeOnUI(lifecycleOwner)
            .subscribe(QuestionListPairConsumer(success), Consumer { handleError(error, it) })
    }

    companion object {
        /**
         * Created on first access; the default mode of lazy synchronizes that first creation
         * across threads.
         */
        val instance: SubjectRepository by lazy { SubjectRepository() }
    }
}
