/*
 * Loads word and character practice data. Two Rx loaders fetch word lists and turn each received
 * item into a CourseWordBean.Word through QuestionConverter. They store the result in the shared
 * WordChoicePool, report it through the process and then the success callbacks, and route errors
 * through handleError. The suspend methods instead query character contents, details and
 * per-question records on secondaryApi, and each returns a Resource from callApiSafely.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.api.LiteracyService
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.Resource
import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.KnowCharactersListBean
import com.belvatia.activity.data.model.course.UpdateCharactersLogResultBean
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.WordClassBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.ui.word.WordChoicePool
import com.belvatia.activity.utils.QuestionConverter
import io.reactivex.functions.Consumer

class WordRepository : BaseRepository<LiteracyService>() {

    /**
     * Both process and success get the converted list; process is called first, before the pool is
     * filled.
     */
    fun loadWordList(lifecycleOwner: LifecycleOwner,
                     id: Int,
                     process: (List<CourseWordBean.Word>) -> Unit,
                     success: (List<CourseWordBean.Word>) -> Unit,
                     error: (ApiException) -> Unit) {
        api.getSpecialPracticeWords(id)
                .observeOnUI(lifecycleOwner)
                .subscribe(WordListConsumer(process, success)) { handleError(error, it) }
    }

    /**
     * Works the same way as loadWordList but fetches from getEnglishWordQuestions, and
     * WordRecordConsumer handles its result.
     */
    fun loadReciteWords(lifecycleOwner: LifecycleOwner,
                     id: Int,
                     process: (List<CourseWordBean.Word>) -> Unit,
                     success: (List<CourseWordBean.Word>) -> Unit,
                     error: (ApiException) -> Unit) {
        api.getEnglishWordQuestions(id)
                .observeOnUI(lifecycleOwner)
                .subscribe(WordRecordConsumer(process, success)) { handleError(error, it) }
    }


    // Converts the received recite words into word questions and fills the word choice pool
    private class WordListConsumer(
            private val process: (List<CourseWordBean.Word>) -> Unit,
            private val success: (List<CourseWordBean.Word>) -> Unit) : Consumer<WordClassBean> {
        /**
         * A null data field yields an empty list, and all three steps still run, so the pool is
         * set to empty and success fires with no words.
         */
        override fun accept(wordClassBean: WordClassBean) {
            val list = ArrayList<CourseWordBean.Word>()
            wordClassBean.data?.forEach {
                val word = QuestionConverter.reciteWordToWord(it)
                // Every word gets questionType 3 and recordType 0, overwriting whatever the
                // converter set.
                word.questionType = 3
                word.recordType = 0
                list.add(word)
            }
            process(list)
            WordChoicePool.getInstance().setWords(list)
            success(list)
        }
    }

    // Converts the received recite words into word questions and fills the word choice pool
    private class WordRecordConsumer(
            private val process: (List<CourseWordBean.Word>) -> Unit,
            private val success: (List<CourseWordBean.Word>) -> Unit) : Consumer<WordClassBean> {
        /**
         * Does the same conversion as WordListConsumer step by step, so a null data field likewise
         * ends in an empty pool and an empty success call.
         */
        override fun accept(wordClassBean: WordClassBean) {
            val list = ArrayList<CourseWordBean.Word>()
            wordClassBean.data?.forEach {
                val word = QuestionConverter.reciteWordToWord(it)
                word.questionType = 3
                word.recordType = 0
                list.add(word)
            }
            process(list)
            WordChoicePool.getInstance().setWords(list)
            success(list)
        }
    }

    suspend fun getCharactersList(contentId: String, contentMixId: String): Resource<KnowCharactersListBean> {
        return callApiSafely {
            secondaryApi.getLiteracyContents(contentId, contentMixId)
        }
    }

    suspend fun getCharacterInfo(questionUniqueId: Long, questionMixId: String): Resource<CharacterWordDetail> {
        return callApiSafely {
            secondaryApi.getLiteracyDetail(questionUniqueId, questionMixId)
        }
    }

    /**
     * Records the result for one detail item of the given content; score and status are forwarded
     * to postEachQuestionRecord without checks.
     */
    suspend fun updateCharacterLog(contentId: String, contentMixId: String, detailId: Int, score: Int, status: Int): Resource<UpdateCharactersLogResultBean> {
        return callApiSafely {
            secondaryApi.postEachQuestionRecord(contentId, contentMixId, detailId, score, status)
        }
    }

    companion object {
        /**
         * A shared instance created lazily on first access, as in VideoRepository.
         */
        val instance by lazy { WordRepository() }
    }
}
