/*
 * Presents a question whose answers are a list of ItemModelPair. On first show it decides whether
 * to restore saved answers, and on submit it grades, stores and reports them. proceed() dispatches
 * on getCurrentMode(): modes 0, 1 and 2 each pick a restore path, and mode 0 without a log moves
 * straight on. submitAnswers() serializes the answers to JSON, then either redraws the question
 * with the result (non-interactive) or writes the JSON and a status into the log (interactive),
 * and finally passes the result to the view's parent. Every restore path reads the JSON back from
 * getLog().userAnswer and hands the parsed list to the view's setupQuestionWithLog and
 * setupQuestionWithOptions.
 */
package com.belvatia.activity.ui.questions.linkline

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl
import com.belvatia.activity.widget.linklineview.ItemModelPair

class LinkLinePresenterImpl(
        private val context: Context?,
        private val linkLineView: LinkLineContract
) : QuestionPresenterImpl<ItemModelPair, LinkLineContract>(linkLineView), LinkLinePresenter {

    /**
     * Mode 1 when the base presenter is not interactive, otherwise 0.
     */
    override fun getMode(): Int {
        return if (!isInteractiveMode()) 1 else 0
    }

    override fun proceed() {
        super.proceed()
        // Modes other than 0, 1 and 2 do nothing beyond super.proceed().
        when (getCurrentMode()) {
            0 -> if (hasLog()) {
                restoreUserAnswersVariant()
            } else {
                // With no log there is nothing to restore, so the view only gets its label and
                // moves on.
                linkLineView.showMessage("提交")
                linkLineView.navigateNext()
            }
            2 -> {
                restoreUserAnswers()
            }
            1 -> restoreUserAnswersWithScore()
        }
    }

    override fun submitAnswers(correct: Boolean, userAnswers: ArrayList<ItemModelPair>) {
        linkLineView.showMessage(if (isLast()) "完成" else "下一题")
        pause()
        // When isNullOrEmpty holds for the answers they are stored as an empty string rather than
        // a JSON array, and both the status below and the restore paths test for that empty
        // string.
        val json = if (userAnswers.isNullOrEmpty()) "" else Gson().toJson(userAnswers)
        if (!isInteractiveMode()) {
            getQuestion()?.run {
                linkLineView.setupQuestionWithOptions(getQuestion()!!, userAnswers, if (correct) 1 else 0)
            }
            if (!correct) linkLineView.scrollToAnalysis()
        } else {
            getLog()?.apply {
                userAnswer = json
                // The status is 1 for correct, 2 when nothing was answered (empty JSON) and 0 for
                // wrong; for example, correct=false with no pairs gives 2.
                status = when {
                    correct -> 1
                    json.isEmpty() -> 2
                    else -> 0
                }
            }
        }

        val question = getQuestion() ?: return
        val id = question.qid

        // In mode 1, a log scored -1 with an empty answer list is not reported to the parent.
        if (getCurrentMode() == 1) {
            val bean = getLog()
            if (bean != null) {
                if (bean.score == -1 && userAnswers.isEmpty()) {
                    return
                }
            }
        }

        linkLineView.parent?.onSingleResult(id, correct, json)
    }


    private fun restoreUserAnswers() {
        linkLineView.showMessage(if (isLast()) "完成" else "下一题")
        linkLineView.navigateSummary()
        val answer = getLog()?.userAnswer
        if (answer.isNullOrEmpty()) {
            getLog() ?: return
            val question = getQuestion() ?: return
            val log = getLog()!!
            linkLineView.setupQuestionWithLog(question, log, arrayListOf<ItemModelPair>(), isLast())
            linkLineView.setupQuestionWithOptions(question, arrayListOf<ItemModelPair>(), getLog()!!.status)
        } else {
            try {
                // Parsing reads only @Expose fields of ItemModelPair, while the plain Gson() in
                // submitAnswers writes all fields; any parse failure shows a toast and leaves the
                // question undrawn.
                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                val data: List<ItemModelPair> = gson.fromJson(getLog()!!.userAnswer, object : TypeToken<List<ItemModelPair?>?>() {}.type)
                val question = getQuestion() ?: return
                linkLineView.setupQuestionWithLog(question, getLog()!!, data, isLast())
                linkLineView.setupQuestionWithOptions(question, data, getLog()!!.status)
            } catch (e: Exception) {
                context?.let { showToast(it, "啊哦～解析错误～") }
            }
        }
    }

    private fun restoreUserAnswersWithScore() {
        linkLineView.showMessage(if (isLast()) "完成" else "下一题")
        linkLineView.navigateSummary()
        val answer = getLog()?.userAnswer
        // With no saved answer, this path draws nothing beyond the label and the summary
        // navigation.
        if (answer.isNullOrEmpty()) {
            return
        }
        try {
            val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            val data: List<ItemModelPair> = gson.fromJson(getLog()!!.userAnswer, object : TypeToken<List<ItemModelPair?>?>() {}.type)
            val question = getQuestion() ?: return
            linkLineView.setupQuestionWithLog(question, getLog()!!, data, isLast())
            // A score of -1 draws the logged state but skips the options and their analysis.
            if (getLog()?.score == -1) return
            linkLineView.setupQuestionWithOptions(question, data, getLog()!!.status)
        } catch (e: Exception) {
            context?.let { showToast(it, "啊哦～解析错误～") }
        }
    }

    /**
     * Takes the same steps as restoreUserAnswers; proceed() uses it for mode 0 when a log exists.
     */
    private fun restoreUserAnswersVariant() {
        linkLineView.showMessage(if (isLast()) "完成" else "下一题")
        linkLineView.navigateSummary()

        val answer = getLog()?.userAnswer
        if (answer.isNullOrEmpty()) {
            getLog() ?: return
            val question = getQuestion() ?: return
            val log = getLog()!!
            linkLineView.setupQuestionWithLog(question, log, arrayListOf(), isLast())
            linkLineView.setupQuestionWithOptions(question, arrayListOf(), getLog()!!.status)
        } else {
            try {
                val gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                val data: List<ItemModelPair> = gson.fromJson(getLog()!!.userAnswer, object : TypeToken<List<ItemModelPair?>?>() {}.type)
                val question = getQuestion() ?: return

                linkLineView.setupQuestionWithLog(question, getLog()!!, data, isLast())
                linkLineView.setupQuestionWithOptions(question, data, getLog()!!.status)
            } catch (e: Exception) {
                context?.let { showToast(it, "啊哦～解析错误～") }
            }
        }
    }
}
