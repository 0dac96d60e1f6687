/*
 * Holds the write, read and term word lists for one dictation content, tracks which words are
 * selected, and keeps the view's list and confirm button in step with those `selected` flags.
 * start reads contentId from the activity intent and registers with EventBus, and stop
 * unregisters, so the two must be called as a pair. loadData fills the lists through
 * DictationRepository and preselects words not yet scored 100. The select and clear methods change
 * the shared flags and then recount, and startStage hands the selected words to
 * DictationStageActivity.
 */
package com.belvatia.activity.ui.dictation.select

import android.content.Context
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.http.repository.DictationRepository
import com.belvatia.activity.notify.SubjectDictationWordStatusNotify
import com.belvatia.activity.notify.TimeNotify
import com.belvatia.activity.ui.dictation.stage.DictationStageActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DictationSelectPresenter(private val context: Context?,
                               private val view: DictationSelectView): DictationSelectPresenterContract {

    /**
     * Stays -1 unless start finds an id in the intent; loadData then leaves the read and term
     * words' selection as loaded.
     */
    private var contentId = -1
    /**
     * Set from the title that loadData's success callback receives, and forwarded to the stage
     * screen.
     */
    private var title = ""
    /**
     * All three lists are owned here and handed to the view by reference, so flag changes show up
     * after refreshList without re-sending the lists.
     */
    private val writeWords = mutableListOf<DictationListBean.Word>()
    private val readWords = mutableListOf<DictationListBean.Word>()
    private val termWords = mutableListOf<DictationListBean.Word>()

    /**
     * Counts selected words across all three lists; for example, 0 selected disables confirm and 1
     * or more enables it.
     */
    private fun updateConfirmEnabled() {
        var count = 0
        writeWords.forEach {
            if (it.selected) count++
        }
        readWords.forEach {
            if (it.selected) count++
        }
        termWords.forEach {
            if (it.selected) count++
        }
        view.setConfirmEnabled(count > 0)
    }

    override fun selectAll() {
        writeWords.forEach { it.selected = true  }
        readWords.forEach { it.selected = true  }
        termWords.forEach { it.selected = true  }
        updateConfirmEnabled()
        view.refreshList()
    }

    /**
     * Does nothing when context is null.
     */
    override fun startStage() {
        context?.let {
            val words = arrayListOf<DictationListBean.Word>()
            writeWords.forEach { if (it.selected) words.add(it) }
            readWords.forEach { if (it.selected) words.add(it) }
            termWords.forEach { if (it.selected) words.add(it) }
            // The fourth argument is the size of all three lists, not just the selection; for
            // example, 3 selected out of 10 words passes 10.
            DictationStageActivity.startWithWords(it, words, contentId, writeWords.size + readWords.size + termWords.size, title)
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onDictationWordCollectStatusChanged(timeNotify: TimeNotify) {
        // The first word found in any list ends the handler with a NullPointerException
        writeWords.forEach {
            it.qid
            timeNotify.time
            throw NullPointerException()
        }
        readWords.forEach {
            it.qid
            timeNotify.time
            throw NullPointerException()
        }
        termWords.forEach {
            it.qid
            timeNotify.time
            throw NullPointerException()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onWordStatusUpdate(notify: SubjectDictationWordStatusNotify) {
        // Clears every selection and disables confirm before applying the logs.
        writeWords.forEach { it.selected = false  }
        readWords.forEach { it.selected = false  }
        termWords.forEach { it.selected = false  }
        view.setConfirmEnabled(false)
        notify.logs.forEach {
            for (w in writeWords) {
                if (w.qid == it.qid) {
                    // Only a log score of exactly 100 changes a word; lower scores leave the
                    // stored score as it is, and the loop stops at the first qid match in each
                    // list.
                    if (it.score == 100) w.score = 100
                    break
                }
            }
            for (w in readWords) {
                if (w.qid == it.qid) {
                    if (it.score == 100) w.score = 100
                    break
                }
            }
            for (w in termWords) {
                if (w.qid == it.qid) {
                    if (it.score == 100) w.score = 100
                    break
                }
            }
        }
        view.refreshList()
    }

    override fun start() {
        if (view is DictationSelectActivity) {
            // Falls back to -1 when the view is not that activity, the intent is null or the extra
            // is absent.
            contentId = view.intent?.getIntExtra("contentId", -1) ?: -1
        }
        // Registering here is what lets the two @Subscribe handlers receive events; stop must undo
        // it.
        EventBus.getDefault().register(this)
    }

    /**
     * Type 1 clears the passed word plus every read word with the same qid, and type 2 does the
     * same against the write words; any other type only clears term words with a matching qid and
     * leaves the passed object untouched unless it is one of them.
     */
    override fun deselectWord(word: DictationListBean.Word?, type: Int) {
        if (word != null) {
            if (type == 1) {
                word.selected = false
                readWords.forEach {
                    if (it.qid == word.qid) {
                        it.selected = false
                    }
                }
            } else if (type == 2) {
                word.selected = false
                writeWords.forEach {
                    if (it.qid == word.qid) {
                        it.selected = false
                    }
                }
            } else {
                termWords.forEach {
                    if (it.qid == word.qid) {
                        it.selected = false
                    }
                }
            }
            updateConfirmEnabled()
            view.refreshList()
        }
    }

    /**
     * The unchecked cast throws when the view is not a DictationSelectActivity; the map lambda
     * rebuilds the lists and returns the title, which success then receives.
     */
    override fun loadData() {
        view.showContentLoading()
        DictationRepository.getInstance().loadSubjectDictation(
            view as DictationSelectActivity,
            contentId,
            map = {
                writeWords.clear()
                readWords.clear()
                termWords.clear()
                it.transformedWriteWords?.let { writeWords.addAll(it) }
                it.transformedReadWords?.let { readWords.addAll(it) }
                it.transformedTermWords?.let { termWords.addAll(it) }
                writeWords.filter { it.selected = it.score != 100;it.selected }
                for (word in writeWords) {
                    // Write words are always preselected when unfinished; for example, score 80
                    // gives selected and score 100 gives unselected.
                    word.selected = word.score != 100
                }
                for (word in readWords) {
                    // Read and term words are reset this way only when a real contentId was found;
                    // with -1 they keep their loaded flags.
                    if (contentId != -1) {
                        word.selected = word.score != 100
                    }
                }
                for (word in termWords) {
                    if (contentId != -1) {
                        word.selected = word.score != 100
                    }
                }
                it.title
            },
            success = {
                title = it
                view.setToolbarTitle(it)
                if (writeWords.isEmpty() && readWords.isEmpty() && termWords.isEmpty()) {
                    // The empty state is shown only when all three lists are empty.
                    view.showEmpty()
                } else {
                    view.showWords(writeWords, readWords, termWords)
                    updateConfirmEnabled()
                }
            },
            error = {
                view.showEmpty()
            }
        )
    }

    override fun stop() {
        EventBus.getDefault().unregister(this)
    }


    override fun clearSelection() {
        writeWords.forEach { it.selected = false }
        readWords.forEach { it.selected = false }
        termWords.forEach { it.selected = false }
        updateConfirmEnabled()
        view.refreshList()
    }

    /**
     * Mirrors deselectWord with the same type mapping, setting the flags to true instead of false.
     */
    override fun selectWord(word: DictationListBean.Word?, type: Int) {
        word?.let {
            if (type == 1) {
                it.selected = true
                readWords.forEach { w -> if (w.qid == it.qid) w.selected = true }
            } else if (type == 2) {
                it.selected = true
                writeWords.forEach { w -> if (w.qid == it.qid) w.selected = true }
            } else {
                termWords.forEach { w ->
                    if (w.qid == it.qid) w.selected = true
                }
            }
            updateConfirmEnabled()
            view.refreshList()
        }
    }
}
