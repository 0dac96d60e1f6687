/*
 * Fetches arithmetic questions from the api of BaseRepository, either as a practice set by grade
 * or as a set by id, and hands the data field of each response to the caller's success callback. A
 * lazily created shared instance is exposed through instance.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.OralQuestionApi
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.tools.SubjectArithmeticBean
import com.belvatia.activity.http.exception.ApiException
import io.reactivex.functions.Consumer

class ArithmeticRepository : BaseRepository<OralQuestionApi>(){
    companion object {
        /**
         * The instance is created on the first access; lazy's default mode synchronizes that first
         * creation.
         */
        private val instanceLazy = lazy { ArithmeticRepository() }
        val instance
            get() = instanceLazy.value
    }

    /**
     * The stream is bound to lifecycleOwner through observeOnUI. Failures go through
     * handleError together with the error callback.
     */
    fun loadArithmeticByGrade(lifecycleOwner: LifecycleOwner, grade: Int, success: (SubjectArithmeticBean.Data) -> Unit, error: (ApiException) -> Unit) {
        api
            .getSpecialPracticeOralQuestions(grade)
            .observeOnUI(lifecycleOwner)
            .subscribe(ListSuccessConsumer(success), Consumer { handleError(error, it)})
    }

    /**
     * Follows the same flow as loadArithmeticByGrade, but requests the questions for one id
     * through getOralQuestions.
     */
    fun loadArithmeticById(lifecycleOwner: LifecycleOwner, id: Int, success: (SubjectArithmeticBean.Data) -> Unit, error: (ApiException) -> Unit) {
        api
            .getOralQuestions(id)
            .observeOnUI(lifecycleOwner)
            .subscribe(DetailSuccessConsumer(success), Consumer { handleError(error, it)})
    }

    /**
     * Unwraps the grade response and forwards only its data field to success.
     */
    private class ListSuccessConsumer(private val success: (SubjectArithmeticBean.Data) -> Unit) : Consumer<SubjectArithmeticBean>{
        override fun accept(bean: SubjectArithmeticBean) {
            success.invoke(bean.data)
        }
    }

    /**
     * Used for the id request, and unwraps the response the same way as ListSuccessConsumer.
     */
    private class DetailSuccessConsumer(private val success: (SubjectArithmeticBean.Data) -> Unit) : Consumer<SubjectArithmeticBean>{
        override fun accept(bean: SubjectArithmeticBean) {
            success.invoke(bean.data)
        }
    }
}
