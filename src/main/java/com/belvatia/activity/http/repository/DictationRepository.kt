/*
 * Loads dictation data from the repository's API and hands it to callers through lambdas. Both
 * load methods build the same chain: the request, then a mapper that sets questionType 1 and
 * recordType 0 on the words in place, then observeOnUI with the caller's lifecycle owner, then a
 * consumer that runs the caller's map before success. Errors from either chain go through
 * handleError to the error callback. postDictationInfo is a suspending call whose result
 * callApiSafely wraps in a Resource. A single instance is created on the first getInstance call.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.AdjustStatus
import com.belvatia.activity.data.model.tools.HomeDictationSecondBean
import com.belvatia.activity.data.model.tools.SubjectDictationBean
import com.belvatia.activity.api.DictationApi
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.ui.dictation.second.DictationSecondAdapter
import io.reactivex.functions.Consumer
import okhttp3.MultipartBody

class DictationRepository: BaseRepository<DictationApi>() {

    companion object {

        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls still get one shared
         * instance.
         */
        private val instanceLazy = lazy { DictationRepository() }

        fun getInstance() = instanceLazy.value
    }

    /**
     * Sends the word, its pinyin, the user's stroke count and an image part through secondaryApi
     * rather than api.
     */
    suspend fun postDictationInfo(word: String,
                          pinyin: String,
                          userStrokeNum: Int,
                          userPicture: MultipartBody.Part): Resource<AdjustStatus> = callApiSafely {
        return@callApiSafely secondaryApi.postDictationFeedback(
                word,
                pinyin,
                userStrokeNum,
                userPicture)
    }

    fun loadSubjectDictation(
            lifecycleOwner: LifecycleOwner,
            id: Int,
            map: (SubjectDictationBean.Data) -> String,
            success: (String) -> Unit,
            error: (ApiException) -> Unit
    ) {
        // The reset mapper runs before observeOnUI, so map and success only ever see reset
        // words. Failures go to handleError, never to success.
        api.getDictationQuestions(id)
                .map(SubjectDictationResetMapper)
                .observeOnUI(lifecycleOwner)
                .subscribe(SubjectDictationSuccessConsumer(success, map), Consumer { handleError(error, it) })
    }

    fun loadHomeDictation(
            lifecycleOwner: LifecycleOwner,
            id: Int,
            map: (HomeDictationSecondBean) -> MutableList<DictationSecondAdapter.DictationStepWrapper>,
            success: (MutableList<DictationSecondAdapter.DictationStepWrapper>) -> Unit,
            error: (ApiException) -> Unit
    ) {
        // Same order as loadSubjectDictation, but here map builds the adapter's step list, which
        // success receives exactly as map returns it.
        api.getSpecialPracticeDictation(id)
                .map(HomeDictationResetMapper)
                .observeOnUI(lifecycleOwner)
                .subscribe(HomeDictationSuccessConsumer(success, map), Consumer { handleError(error, it) })
    }
}
