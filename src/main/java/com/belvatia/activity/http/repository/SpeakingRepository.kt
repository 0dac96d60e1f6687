/*
 * Fetches a unit's speaking questions from the service and delivers them through observeOnUI,
 * bound to a lifecycle owner. A null data list reaches the success callback as an empty list, and
 * failures go to handleError along with the caller's error callback.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.SpeakingQuestionService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.tools.SpeakingQuestionBean
import com.belvatia.activity.data.model.tools.SpeakingQuestionData
import com.belvatia.activity.http.exception.ApiException
import io.reactivex.functions.Consumer

class SpeakingRepository : BaseRepository<SpeakingQuestionService>() {

    companion object {
        /**
         * Shared instance, built on first access; Kotlin's default lazy mode synchronizes that
         * first creation.
         */
        val instance by lazy { SpeakingRepository() }
    }

    fun fetchSpeakingQuestions(lifecycleOwner: LifecycleOwner, unitId: Int, success: (List<SpeakingQuestionData>) -> Unit, error: (ApiException) -> Unit) {
        // Calls the special-practice endpoint; the method below differs only in calling
        // getSpeakingQuestions.
        api.getSpecialPracticeSpeaking(unitId)
            .observeOnUI(lifecycleOwner)
            .subscribe(Consumer<SpeakingQuestionBean> { success(it.data.orEmpty()) }, Consumer { handleError(error, it) })
    }

    fun fetchRecommendedQuestions(lifecycleOwner: LifecycleOwner, unitId: Int, success: (List<SpeakingQuestionData>) -> Unit, error: (ApiException) -> Unit){
        api.getSpeakingQuestions(unitId)
            .observeOnUI(lifecycleOwner)
            .subscribe(Consumer<SpeakingQuestionBean> { success(it.data.orEmpty()) }, Consumer { handleError(error, it) })
    }
}
