/*
 * Fetches listening questions from two endpoints. Each response is mapped to a
 * NewQuestionListBean, and the question list is delivered through a subscription bound to the
 * caller's lifecycle.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.api.ListeningApi

class ListeningRepository : BaseRepository<ListeningApi>() {

    companion object {
        /**
         * A lazily built shared instance.
         */
        val instance by lazy { ListeningRepository() }
    }

    /**
     * Failures are handed to handleError with the error callback, and the subscription is bound to
     * lifecycleOwner through observeOnUI.
     */
    fun getListeningSectionQuestions(
            lifecycleOwner: LifecycleOwner,
            id: Int,
            success: (List<Question>) -> Unit,
            error: (ApiException) -> Unit
    ) {
        api.getSpecialPracticeListening(id)
                .map(QuestionMapper)
                .observeOnUI(lifecycleOwner)
                .subscribe(SuccessCallback(success)) { handleError(error, it) }
    }

    /**
     * Follows the same flow as getListeningSectionQuestions, but calls getListeningQuestions, maps
     * with QuestionMapper2 and delivers through SuccessCallback2. Failures reach the error
     * callback through handleError.
     */
    fun getSubjectListening(
        lifecycleOwner: LifecycleOwner,
        id: Int,
        success: (List<Question>) -> Unit,
        error: (ApiException) -> Unit
    ) {
        api.getListeningQuestions(id)
            .map(QuestionMapper2)
            .observeOnUI(lifecycleOwner)
            .subscribe(SuccessCallback2(success)) { handleError(error, it) }
    }
}
