/*
 * Loads literacy character-word lists and details through the LiteracyApi service inherited from
 * BaseRepository and delivers RxJava results through callbacks. Each loader hands the full
 * response bean to next, then passes the bean's data to success, and routes any failure through
 * handleError so that error receives an ApiException.
 */
package com.belvatia.activity.http.repository

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.observeOnUI
import com.belvatia.activity.data.model.tools.CharacterWordDetail
import com.belvatia.activity.data.model.tools.IndexCharacterWordsBean
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.api.LiteracyApi
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class CharacterRepository : BaseRepository<LiteracyApi>() {

    companion object {

        /**
         * Created lazily on first access and shared afterwards.
         */
        val instance: CharacterRepository by lazy { CharacterRepository() }

    }

    fun loadSubjectCharacterWords(lifecycleOwner: LifecycleOwner,
                                  subjectId: Int,
                                  next: Consumer<IndexCharacterWordsBean>,
                                  success: (IndexCharacterWordsBean.Data) -> Unit,
                                  error: (ApiException) -> Unit) {
        // next is attached before observeOnUI, so it sees the whole bean ahead of the thread
        // switch, while success receives only it.data; no Disposable is returned to the caller.
        api.getLiteracyQuestions(subjectId)
                .doOnNext(next)
                .observeOnUI(lifecycleOwner)
                .subscribe(Consumer<IndexCharacterWordsBean> { success(it.data) }, Consumer { handleError(error, it) })
    }

    fun loadSectionCharacterWords(lifecycleOwner: LifecycleOwner,
                                  sectionId: Long,
                                  next: Consumer<IndexCharacterWordsBean>,
                                  success: (IndexCharacterWordsBean.Data) -> Unit,
                                  error: (ApiException) -> Unit) {
        // Same chain as the subject loader, keyed by a section id instead.
        api.getSpecialPracticeLiteracy(sectionId)
                .doOnNext(next)
                .observeOnUI(lifecycleOwner)
                .subscribe(Consumer<IndexCharacterWordsBean> { success(it.data) }, Consumer { handleError(error, it) })
    }

    fun loadCharacterWordDetail(characterId: Long, next: Consumer<CharacterWordDetail>, success: (CharacterWordDetail.Data) -> Unit, error: (ApiException) -> Unit): Disposable {
        // Each emission is held back 300 ms before next runs; with no lifecycle owner here, the
        // returned Disposable is the caller's handle for cancelling.
        return api.getLiteracyData(characterId)
                .delay(300, TimeUnit.MILLISECONDS)
                .doOnNext(next)
                .applyUISchedulers()
                .subscribe(Consumer<CharacterWordDetail> { success(it.data) }, Consumer { handleError(error, it) })
    }

}
