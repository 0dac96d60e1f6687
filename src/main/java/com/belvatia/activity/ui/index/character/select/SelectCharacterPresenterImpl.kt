/*
 * Loads the write and read words for a section or content and keeps them, plus one combined list,
 * as the state behind the selection screen. start reads the ids from the activity intent,
 * registers with EventBus and loads; stop must follow to unregister. Status events mark words
 * mastered in place. The combined list holds the same objects, so a stage started by startStage or
 * openStage gets the write words first and the read words after.
 */
package com.belvatia.activity.ui.index.character.select

import android.content.Context
import com.belvatia.activity.applyUISchedulers
import com.belvatia.activity.data.model.entity.CharacterWord
import com.belvatia.activity.data.model.tools.IndexCharacterWordsBean
import com.belvatia.activity.notify.IndexCharacterNotify
import com.belvatia.activity.notify.SubjectCharacterWordStatusNotify
import com.belvatia.activity.http.exception.ApiException
import com.belvatia.activity.http.repository.CharacterRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.ui.index.character.stage.CharacterStageActivity
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SelectCharacterPresenterImpl(private val context: Context?, private val view: SelectCharacterView): SelectCharacterPresenter {

    /**
     * -1 marks a missing extra.
     */
    private var sectionId: Long = -1
    private var contentId: Int = -1

    private val writeWords = mutableListOf<CharacterWord>()
    private val readWords = mutableListOf<CharacterWord>()
    /**
     * Write words followed by read words, the same objects as in the two lists; indexes passed to
     * the stage point into it.
     */
    private val selectedWords = mutableListOf<CharacterWord>()

    override fun start() {
        (view as? SelectCharacterActivity)?.let {
            sectionId = it.intent?.getLongExtra("sectionId", -1) ?: -1
            contentId = it.intent?.getIntExtra("contentId", -1) ?: -1
        }
        EventBus.getDefault().register(this)
        loadWords()
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }

    override fun loadWords() {
        // With neither id supplied there is nothing to request.
        if (contentId == -1 && sectionId == -1L) {
            view.showEmpty()
            return
        }
        val wordsConsumer = Consumer<IndexCharacterWordsBean> { bean ->
            writeWords.addAll(bean.data.write)
            readWords.addAll(bean.data.read)
            selectedWords.addAll(writeWords)
            selectedWords.addAll(readWords)
        }
        // Reads the lists that wordsConsumer filled: if both stayed empty the screen shows empty,
        // otherwise both grids appear and begin is enabled when the combined list has any word.
        val successCallback: (IndexCharacterWordsBean.Data) -> Unit = { data ->
            view.setToolbarTitle(data.title)
            if (writeWords.isEmpty() && readWords.isEmpty()) {
                view.showEmpty()
            } else {
                view.showWords(writeWords, readWords)
                view.setBeginEnabled(!selectedWords.isNullOrEmpty())
            }
        }
        val errorCallback: (ApiException) -> Unit = {
            view.showEmpty()
        }
        view.showContentLoading()
        // contentId is used when set, otherwise sectionId, which the guard above ensures is not -1
        // here.
        if (contentId != -1) {
            CharacterRepository.instance.loadSubjectCharacterWords(view as SelectCharacterActivity, contentId, wordsConsumer, successCallback, errorCallback)
        } else {
            CharacterRepository.instance.loadSectionCharacterWords(view as SelectCharacterActivity, sectionId, wordsConsumer, successCallback, errorCallback)
        }
    }

    override fun startStage() {
        // Begins at index 0, the first write word, or the first read word when no write words
        // exist.
        CharacterStageActivity.start3(context, 0, selectedWords as ArrayList<CharacterWord>, contentId)
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onWordStatusUpdate(event: SubjectCharacterWordStatusNotify) {
        // For each log, the first word in each list with a matching id is marked mastered only
        // when the score is exactly 100; other scores leave it unchanged.
        event.logs.forEach { log ->
            for (word in writeWords) {
                if (word.id == log.uniqueId) {
                    if (log.score == 100) {
                        word.score = 100
                        word.isMastered = true
                    }
                    break
                }
            }
            for (word in readWords) {
                if (word.id == log.uniqueId) {
                    if (log.score == 100) {
                        word.score = 100
                        word.isMastered = true
                    }
                    break
                }
            }
        }
        view.refreshAdapters()
    }

    override fun openStage(word: CharacterWord, position: Int, isWrite: Boolean) {
        // read words follow the write words in selectedWords
        val index = if(isWrite) position else position + writeWords.size
        // With 4 write words, tapping read position 1 gives index 5.
        CharacterStageActivity.start3(context, index, selectedWords as ArrayList<CharacterWord>, contentId)
    }

    override fun resume() {
        // Skipped for content-based screens and before any words have loaded.
        if (sectionId == -1L || selectedWords.isEmpty())
            return
        // Emits a single value so the refresh and notification run through applyUISchedulers, with
        // the subscription tracked by the view.
        val disposable = Observable.create<Boolean> {
            it.onNext(true)
            it.onComplete()
        }.applyUISchedulers().subscribe({
            view.hideLoading()
            view.refreshAdapters()
            // Posts IndexCharacterNotify with the section id after every resume that passes the
            // guard.
            EventBus.getDefault().post(IndexCharacterNotify(sectionId))
        }, {
            view.hideLoading()
        })
        view.showLoading()
        view.addDisposable(disposable)
    }

}
