/*
 * Drives a choice question. start reads the cloze listener and flag from the fragment arguments,
 * and proceed picks a replay or submit path from currentMode. selectAnswer either writes the
 * answer into the log or builds the analysis, then reports the result to the parent. The replay
 * paths rebind the view from the saved log and add the analysis panel, and any exception they hit
 * becomes a toast.
 */
package com.belvatia.activity.ui.questions.choice

import android.content.Context
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl
import com.belvatia.activity.ui.questions.cloze.IClozeSubChoiceListener

class ChoicePresenterImpl(private val context: Context?, view: ChoiceView) : QuestionPresenterImpl<String, ChoiceView>(view), ChoicePresenter {

    /**
     * Keeps the view typed as ChoiceView for the calls this class makes.
     */
    private val view4 = view

    private var listener: IClozeSubChoiceListener? = null

    /**
     * Stays false unless start finds a ChoiceFragment whose arguments set isFromCloze.
     */
    private var fromCloze = false

    // Only mode 1 is kept, every other mode is reported as 0
    override fun getMode(): Int {
        return when (currentMode) {
            0 -> 0
            1 -> 1
            else -> 0
        }
    }

    override fun proceed() {
        super.proceed()
        // Branches on currentMode rather than getMode, so mode 2 still reaches reportAnswer. Mode
        // 0 without a log skips replay and moves to the next question, and any other mode does
        // nothing beyond super.proceed.
        when (currentMode) {
            0 -> {
                if (hasLog()) {
                    reportAnswerAlt()
                } else {
                    view4.showMessage("提交")
                    view4.navigateNext()
                }
            }
            1 -> reportScoredAnswer()
            2 -> reportAnswer()
        }
    }

    override fun isFromCloze(): Boolean {
        return fromCloze
    }

    override fun start() {
        super.start()
        (view4 as? ChoiceFragment)?.let {
            listener = it.getArguments()?.getParcelable("subQuestionListener")
            fromCloze = it.getArguments()?.getBoolean("isFromCloze") ?: false
        }
    }

    override fun selectAnswer(answer: String, answerRight: Boolean) {

        view4.showMessage(if (isLast) "完成" else "下一题")
        val rawUserAnswers = ArrayList<String>()
        rawUserAnswers.add(answer)

        pause()

        if (isInteractiveMode()) {
            log?.userAnswer = answer
            log?.let {
                // Status 1 means right, 2 means a wrong empty answer and 0 any other wrong answer;
                // e.g. a wrong "B" gives 0 and a wrong empty answer gives 2.
                it.status = if (answerRight) {
                    1
                } else {
                    if (answer.isEmpty()) 2 else 0
                }
            }

        } else {
            // Outside interactive mode the analysis is built at once with status 1 or 0.
            question?.let {
                val status = if (answerRight) 1 else 0

                view4.setupQuestionWithOptions(it, rawUserAnswers, status)

                if (!answerRight) {
                    view4.scrollToAnalysis()
                }
            }
        }

        question?.let { q ->
            val qid = Integer.valueOf(q.qid)
            view4.parent?.onSingleResult(qid, answerRight, answer)
        }

    }

    override fun selectClozeAnswer(answer: String, answerRight: Boolean, userAnswer: String?) {
        val clozeData = SubQuestionToHomeQuestionData()
        clozeData.optionContent = userAnswer ?: ""
        clozeData.option = answer
        clozeData.isAnswerRight = answerRight
        // Nothing is sent when no listener came in the arguments.
        listener?.onChoiceSelected(clozeData)
    }

    private fun reportScoredAnswer() {
        view4.showMessage(if (isLast) "完成" else "下一题")
        view4.navigateSummary()
        log?.let {
            // Any exception from building the answers or binding the views is caught and shown as
            // a toast.
            try {
                val rawUserAnswers = ArrayList<String>()
                rawUserAnswers.add(it.userAnswer)

                // Because let is inline, this return leaves reportScoredAnswer, not just the let
                // block.
                val q = question ?: return

                view4.setupQuestionWithLog(q, it, rawUserAnswers, isLast)

                // A log score of -1 stops after the log is shown, so no analysis is added.
                if (log?.score == -1) return

                view4.setupQuestionWithOptions(q, rawUserAnswers, it.status)

            } catch (e: Exception) {
                context?.showToast("啊哦～解析出错了～")
            }
        }
    }

    private fun reportAnswer() {
        view4.showMessage(if (isLast) "完成" else "下一题")
        view4.navigateSummary()
        log?.let {
            try {
                val rawUserAnswers = ArrayList<String>()
                rawUserAnswers.add(it.userAnswer)

                val q = question ?: return

                view4.setupQuestionWithLog(q, it, rawUserAnswers, isLast)

                view4.setupQuestionWithOptions(q, rawUserAnswers, it.status)

            } catch (e: Exception) {
                context?.showToast("啊哦～解析出错了～")
            }
        }
    }

    /**
     * Runs the same steps as reportAnswer, and proceed uses it for mode 0 when a log exists.
     */
    private fun reportAnswerAlt() {
        view4.showMessage(if (isLast) "完成" else "下一题")
        view4.navigateSummary()
        log?.let {
            try {
                val rawUserAnswers = ArrayList<String>()
                rawUserAnswers.add(it.userAnswer)

                val q = question ?: return

                view4.setupQuestionWithLog(q, it, rawUserAnswers, isLast)

                view4.setupQuestionWithOptions(q, rawUserAnswers, it.status)

            } catch (e: Exception) {
                context?.showToast("啊哦～解析出错了～")
            }
        }
    }
}
