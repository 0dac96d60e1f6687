/*
 * Drives a listening question's answer flow on top of QuestionPresenterImpl. selectOption records
 * or shows the picked answer and reports it to the view's parent. Later, proceed picks a finishing
 * path by currentMode. In interactive mode the answer is only stored in log, and the finish
 * methods replay it from there; otherwise the options are redrawn at once. Each finish method
 * sends the view to its summary, then draws the question from log and turns any exception into a
 * toast.
 */
package com.belvatia.activity.ui.questions.listen

import android.content.Context

import com.belvatia.activity.showToast
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl

class ListenQuestionPresenter(private val context: Context?, view: ListenView)
    : QuestionPresenterImpl<String, ListenView>(view), ListenPresenter {

    // only mode 1 is reported as itself, every other mode counts as 0
    override fun getMode(): Int = when (currentMode) {
        0 -> 0
        1 -> 1
        2 -> 0
        else -> 0
    }

    override fun proceed() {
        super.proceed()
        when (currentMode) {
            0 -> {
                // With no log there is nothing to replay, so mode 0 just shows a message and moves
                // straight to the next question.
                if (hasLog()) {
                    finishQuestionSimple()
                } else {
                    view.showMessage("提交")
                    view.navigateNext()
                }
            }
            1 -> finishQuestionWithScore()
            2 -> finishQuestionWithStatus()
        }
    }

    override fun selectOption(answer: String, correct: Boolean) {
        view.showMessage(if (isLast) "完成" else "下一题")
        val selectedAnswers = arrayListOf(answer)
        pause()
        // Interactive mode only fills log here, and the result is drawn later from that log. For
        // example, an empty answer that is not correct gets status 2.
        if (isInteractiveMode) {
            log?.run {
                userAnswer = answer
            }
            log?.run {
                // status: 1 right, 0 wrong, 2 unanswered
                status = if (correct) {
                    1
                } else if (answer.isEmpty()) {
                    2
                } else {
                    0
                }
            }
        } else {
            // Outside interactive mode the result shows at once, 1 for a right answer and 0
            // otherwise, and a wrong answer also scrolls to the analysis.
            question?.let {
                view.setupQuestionWithOptions(it, selectedAnswers, if (correct) 1 else 0)
                if (!correct) {
                    view.scrollToAnalysis()
                }
            }
        }
        // The parent hears about every selection in both modes, as long as a question is loaded.
        question?.let {
            view.parent?.onSingleResult(it.qid, correct, answer)
        }
    }

    private fun finishQuestionSimple() {
        view.showMessage(if (isLast) "完成" else "下一题")
        view.navigateSummary()
        log?.let {
            try {
                val selectedAnswers = arrayListOf(it.userAnswer)
                question?.run {
                    view.setupQuestionWithLog(this, log!!, selectedAnswers, isLast)
                    view.setupQuestionWithOptions(this, selectedAnswers, log!!.status)
                }
            } catch (e: Exception) {
                context?.run {
                    context.showToast("啊哦～解析出错了～")
                }
            }
        }
    }

    private fun finishQuestionWithScore() {
        view.showMessage(if (isLast) "完成" else "下一题")
        view.navigateSummary()
        log?.let {
            try {
                val selectedAnswers = arrayListOf(it.userAnswer)
                question?.run {
                    view.setupQuestionWithLog(this, log!!, selectedAnswers, isLast)
                    // Because let and run are inline, this return leaves finishQuestionWithScore
                    // itself. A score of -1 therefore keeps the log view but skips drawing the
                    // options.
                    if (log?.score == -1) {
                        return
                    }
                    view.setupQuestionWithOptions(this, selectedAnswers, log!!.status)
                }
            } catch (e: Exception) {
                context?.run {
                    context.showToast("啊哦～解析出错了～")
                }
            }
        }
    }

    private fun finishQuestionWithStatus() {
        view.showMessage(if (isLast) "完成" else "下一题")
        view.navigateSummary()
        log?.let {
            try {
                val selectedAnswers = arrayListOf(it.userAnswer)
                question?.run {
                    view.setupQuestionWithLog(this, log!!, selectedAnswers, isLast)
                    view.setupQuestionWithOptions(this, selectedAnswers, log!!.status)
                }
            } catch (e: Exception) {
                context?.run {
                    context.showToast("啊哦～解析出错了～")
                }
            }
        }
    }
}
