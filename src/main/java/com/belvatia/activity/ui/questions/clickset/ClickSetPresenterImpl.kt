/*
 * Runs a click-set question's logic for its view: it picks a mode, restores saved answers, and
 * submits new ones. proceed dispatches on getCurrentMode: mode 0 restores only when a log exists
 * and otherwise enters answering, mode 1 restores for review, and mode 2 restores for exam. Each
 * restore parses the log's userAnswer JSON into a list of strings with Gson, then calls
 * setupQuestionWithLog before setupQuestionWithOptions. A parse failure shows a toast.
 * submitAnswers writes the answers and a status into the log in interactive mode, then reports the
 * result to the view's parent.
 */
package com.belvatia.activity.ui.questions.clickset

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl

class ClickSetPresenterImpl(private val context: Context?, private val view: ClickSetView): QuestionPresenterImpl<String, ClickSetView>(view),
    ClickSetPresenter {

    /**
     * For current modes 0 to 2, a log scored -1 gives 0; any other score, or no log, gives 1.
     * Every other mode gives 1.
     */
    override fun getMode(): Int {
        return when (getCurrentMode()) {
            0, 1, 2 -> return if (getLog()?.score == -1) 0 else 1
            else -> 1
        }
    }

    override fun proceed() {
        // The base proceed runs before any mode-specific restore.
        super<QuestionPresenterImpl>.proceed()
        when (getCurrentMode()) {
            0 -> {
                if (hasLog()) {
                    restoreSingleAnswers()
                } else {
                    // With no saved log in mode 0, the button gets the submit label and the view
                    // moves to answering.
                    view.showMessage("提交")
                    view.navigateNext()
                }
            }
            1 -> {
                restoreReviewAnswers()
            }
            2 -> {
                restoreExamAnswers()
            }
        }
    }

    private fun restoreExamAnswers() {
        view.showMessage(if (isLast()) "完成" else "下一题")
        view.navigateSummary()
        // A missing or empty answer restores with an empty list. A null log returns after the
        // summary has already been shown.
        if (getLog()?.userAnswer.isNullOrEmpty()) {
            if (getLog() == null) {
                return
            }
            val question = getQuestion() ?: return
            view.setupQuestionWithLog(question, getLog()!!, mutableListOf(), isLast())
            view.setupQuestionWithOptions(question, mutableListOf(), getLog()!!.status)
        } else {
            try {
                // Malformed JSON throws into the catch below, which shows a toast; a null question
                // returns silently.
                val userAnswers = Gson().fromJson<List<String>>(getLog()!!.userAnswer,
                    object : TypeToken<List<String>>() {}.type)
                val question = getQuestion() ?: return
                view.setupQuestionWithLog(question, getLog()!!, userAnswers, isLast())
                view.setupQuestionWithOptions(question, userAnswers, getLog()!!.status)
            } catch (e: Exception) {
                context?.showToast("啊哦～解析错误～")
            }
        }
    }

    private fun restoreReviewAnswers() {
        view.showMessage(if (isLast()) "完成" else "下一题")
        view.navigateSummary()
        if (getLog()?.userAnswer.isNullOrEmpty()) {
            // do nothing
        } else {
            try {
                val userAnswers = Gson().fromJson<List<String>>(getLog()!!.userAnswer,
                    object : TypeToken<List<String>>() {}.type)
                val question = getQuestion() ?: return
                view.setupQuestionWithLog(question, getLog()!!, userAnswers, isLast())
                // In review, options are shown only for a log that has a score other than -1.
                if (getLog()?.score == -1) {
                    //do nothing
                } else {
                    view.setupQuestionWithOptions(question, userAnswers, getLog()!!.status)
                }
            } catch (e: Exception) {
                context?.showToast("啊哦～解析错误～")
            }

        }
    }

    private fun restoreSingleAnswers() {
        view.showMessage(if (isLast()) "完成" else "下一题")
        view.navigateSummary()
        getLog()?.apply {
            try {
                // An empty saved string becomes an empty list without calling Gson.
                val userAnswers =
                    if (userAnswer.isEmpty())
                        emptyList()
                    else
                        Gson().fromJson<List<String>>(userAnswer,
                            object : TypeToken<List<String>>() {}.type)
                val question = getQuestion() ?: return
                view.setMode2(1)
                view.setupQuestionWithLog(question, getLog()!!, userAnswers, isLast())
                view.setupQuestionWithOptions(question, userAnswers, getLog()!!.status)
            } catch (e: Exception) {
                context?.showToast("啊哦～解析错误～")
            }
        }
    }

    override fun submitAnswers(isAllCorrect: Boolean, userAnswers: List<String>) {
        // true as soon as at least one blank has been filled in
        var hasAnswer = false
        userAnswers.forEach {
            if (it.isNotEmpty()) {
                hasAnswer = true
            }
        }
        if (!isInteractiveMode()) {
            view.showMessage(if (isLast()) "完成" else "下一题")
        }
        pause()
        val answerJson = if (userAnswers.isNullOrEmpty()) "" else Gson().toJson(userAnswers)
        if (isInteractiveMode()) {
            getLog()?.apply {
                userAnswer = answerJson
                // The status comes from the answers: all correct gives 1; ["", ""] has no filled
                // blank and gives 2; ["a", ""] not all correct gives 0.
                status = when {
                    isAllCorrect -> 1
                    answerJson.isEmpty() || !hasAnswer -> 2
                    else -> 0
                }
            }
        }
        getQuestion()?.apply {
            // Mode 1 with an unscored log and no filled blank reports nothing to the parent.
            if (getCurrentMode() == 1 && getLog()?.score == -1 && !hasAnswer) {
                return
            }
            view.parent?.onSingleResult(qid.toInt(), isAllCorrect, answerJson)
        }
    }
}
