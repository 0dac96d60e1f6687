/*
 * Grades one dictation word with a two-state machine. start loads the word from the fragment
 * arguments, and showQuestion puts the presenter in the question state. In that state,
 * submitAnswer grades the writing, shows it, reports it and switches to the result state. In the
 * result state, the next submit moves the stage on. Captured bitmaps build up through
 * addStrokeBitmap, and submitAnswer does nothing until a word is loaded.
 */
package com.belvatia.activity.ui.dictation.stage.single

import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.belvatia.activity.AppLike
import com.belvatia.activity.data.model.tools.DictationListBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.utils.Constants
import com.belvatia.activity.utils.NetworkUtils
import com.belvatia.activity.utils.OperatorSoundUtils

class DictationSinglePresenterImpl(context: Context?,
                                 private val view: DictationSingleView
) : DictationSinglePresenter {

    /**
     * Null until start has read the arguments; while it is null, showQuestion and submitAnswer do
     * nothing.
     */
    private var word: DictationListBean.Word? = null
    private var isLastWord = false

    // Waiting for an answer, or showing the result of the last one
    private val questionState = 1
    private val resultState = 2
    /**
     * Starts in the question state (1).
     */
    private var state = 1

    /**
     * Collects every capture and is never cleared here; this same list goes to reportResult.
     */
    private val bitmaps = ArrayList<Bitmap>()

    override fun showQuestion() {
        state = questionState
        word?.let {
            view.showWord(it.pinyin, "提交")
            if (it.collected) {
                view.showCollectedState()
            } else {
                view.showUncollectedState()
            }
        }
    }

    override fun submitAnswer(strokeCount: Int, answer: String) {
        val w = word ?: return
        if (state == questionState) {
            val correct = checkAnswer(strokeCount, answer)
            view.showResult(correct, isLastWord, w.isCorrect)
            // showResult has already added the current capture through addStrokeBitmap, so the
            // list reported here includes it.
            view.reportResult(correct, bitmaps)
            state = resultState
        } else if (state == resultState) {
            // No network only shows a warning; the stage still moves on.
            if (!NetworkUtils.isNetworkAvailable(AppLike.instance)) {
                view.toast("网络错误，请检查网络")
            }
            OperatorSoundUtils.instance.playSound(OperatorSoundUtils.cardClickSoundId)
            view.resetStage()
        }
    }

    private fun checkAnswer(strokeCount: Int, answer: String): Boolean {
        val w = word ?: return false
        var correct = false
        var strokeCountMatches = true
        // The stroke count is compared with the last entry of strokeNumList. With [1, 3, 5] and 4
        // strokes, a toast is shown and the answer is wrong. A null or empty list skips this
        // check.
        if (!w.strokeNumList.isNullOrEmpty()) {
            if (strokeCount != (w.strokeNumList?.lastOrNull() ?: 0)) {
                view.toast("笔画数错误")
                strokeCountMatches = false
            }
        }

        if (strokeCountMatches) {
            // Only the expected word is trimmed, not the recognized answer.
            correct = TextUtils.equals(answer, w.word!!.trim())
            // If the expected word is itself one of Constants.symbols, any writing with a matching
            // stroke count counts as correct.
            if (isAcceptedAnswer(w.word!!.trim())) {
                correct = true
            }
        }
        // The grade is written onto the shared Word object as score 100 or 0 and answer "1" or
        // "0".
        w.score = if (correct) 100 else 0
        w.answer = if (correct) 1.toString() else 0.toString()
        return correct
    }

    private fun isAcceptedAnswer(answer: String): Boolean {
        for (symbol in Constants.symbols) {
            if (TextUtils.equals(symbol, answer)) return true
        }
        return false
    }

    override fun start() {
        // Arguments are only read when the view is the fragment; otherwise word stays null.
        if (view is DictationSingleFragment) {
            view.arguments?.let {
                word = it.getParcelable("word")
                isLastWord = it.getBoolean("last")
            }
        }
    }

    override fun addStrokeBitmap(bitmap: Bitmap) {
        bitmaps.add(bitmap)
    }

    override fun stop() {

    }
}
