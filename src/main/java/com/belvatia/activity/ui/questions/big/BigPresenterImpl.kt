/*
 * Drives a self-graded question through two states held in `state`: 0 before the choices are
 * revealed, and 1 once choices or a logged result are shown. proceed resets the state to 0.
 * Depending on currentMode and the log, it may jump straight to 1 by rendering the analysis with
 * the logged status. retry is the button handler: in state 0 it calls restart, and in state 1 it
 * calls goNext. submitAnswer sends the verdict to the view and to the parent, and in interactive
 * mode also to the log.
 */
package com.belvatia.activity.ui.questions.big

import android.content.Context
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl

class BigPresenterImpl(context: Context?, private val view: BigView)
    : QuestionPresenterImpl<String, BigView>(view), BigPresenter  {

    companion object {

    }

    // 0: 初始状态, 1: 已展示选择或结果
    private var state: Int = 0

    /**
     * Outside interactive mode, this also builds the analysis with mode 2 and scrolls to it.
     * Setting state to 1 makes the next retry go to the next question.
     */
    fun restart() {
        pause()
        view.hideNotice()
        view.navigateNext()
        view.showChoices()
        if (!isInteractiveMode) {
            question?.let { view.setupQuestionWithOptions(it, null, 2) }
            view.scrollToAnalysis()
        }
        state = 1
    }

    override fun proceed() {
        super.proceed()
        state = 0
        view.showNotice()
        view.showMessage("")
        view.navigateSummary()
        // The modes differ only in what counts as already answered. Mode 0 needs hasLog(), mode 1
        // needs a log whose score is not -1, and mode 2 needs just a non-null log.
        when (currentMode) {
            0 -> {
                if (hasLog()) {
                    log?.let {
                        view.hideNotice()
                        state = 1
                        view.showMessage(if (isLast()) "" else "")
                        question?.let { question ->
                            view.setupQuestionWithOptions(question, null, log!!.status)
                        }
                        view.setResult(it.status)
                    }
                }
            }
            1 -> {
                if (log != null && log!!.score != -1) {
                    view.hideNotice()
                    state = 1
                    view.showMessage(if (isLast()) "" else "")
                    question?.let { question ->
                        view.setupQuestionWithOptions(question, null, log!!.status)
                    }
                    view.setResult(log!!.status)
                }
            }
            2 -> {
                log?.let {
                    view.hideNotice()
                    state = 1
                    view.showMessage(if (isLast()) "" else "")
                    question?.let { question ->
                        view.setupQuestionWithOptions(question, null, log!!.status)
                    }
                    view.setResult(it.status)
                }
            }
        }
        hasLog()
    }

    override fun submitAnswer(isCorrect: Boolean) {
        view.setResult(if (isCorrect) 1 else 0)
        // Interactive mode records the verdict into the log as status 1 or 0. Other modes only
        // scroll to the analysis when the answer is wrong.
        if (isInteractiveMode) {
            log?.userAnswer = if (isCorrect) "" else ""
            log?.status = if (isCorrect) 1 else 0
        } else {
            if (!isCorrect) {
                view.scrollToAnalysis()
            }
        }
        (question?.qid?.toInt())?.let { view.parent?.onSingleResult(it, isCorrect, if (isCorrect) "" else "") }
        view.navigateSummary()
        view.showMessage(if (isLast()) "" else "")
        view.hideChoices()
    }

    override fun retry() {
        if (state == 0) {
            restart()
        } else {
            view.goNext()
        }
    }


}
