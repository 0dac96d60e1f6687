/*
 * Drives a cloze question that is split into sub-questions. Each sub-answer arrives through
 * recordSubAnswer and is folded into a list of QLogBean entries, and the parent view gets that
 * list after every change. saveAnswers turns the blank answers into JSON and hands them to the
 * parent together with those logs. proceed picks a restore path by mode, parses the log's saved
 * JSON into CompletionBean items and passes them to setupQuestionWithLog. start must run first,
 * because mode 0 restoring needs the subject exam listener that start reads from the fragment
 * arguments.
 */
package com.belvatia.activity.ui.questions.cloze

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.belvatia.activity.showToast
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl
import com.belvatia.activity.widget.completion.CompletionView

class ClozePresenter(private val context: Context?, private val view: ClozeCompletionView) :
    QuestionPresenterImpl<CompletionView.CompletionBean, ClozeCompletionView>(view), ClozeView {

    /**
     * Stays null unless start() finds it in a ClozeTestFragment's arguments; mode 0 restoring is
     * skipped while it is null.
     */
    private var subjectExamListener: ISubjectExamToClozeAndReadingListener? = null

    /**
     * Sub-question answer logs, maintained through QLogBean.addOrUpdate; created lazily on the
     * first write, so null means nothing has been recorded yet.
     */
    private var qlogs: MutableList<QLogBean>? = null
    private var currentQlog: QLogBean? = null

    /**
     * Adds a blank log (empty answer, score 0, status 2) for each sub-question that has none yet,
     * so saved results also cover unanswered items; does nothing outside interactive mode.
     */
    private fun ensureSubQuestionLogs() {
        if (!isInteractiveMode()) return
        getQuestion()?.subQuestionList?.forEach { sub ->
            if (findQlogByQuestion(sub) == null) {
                val entry = QLogBean().apply {
                    userAnswer = ""
                    qid = sub.qid
                    id = sub.id.toInt()
                    score = 0
                    status = 2
                }
                qlogs = (qlogs ?: mutableListOf()).also { logs ->
                    QLogBean.addOrUpdate(logs, entry)
                }
            }
        }
    }

    override fun proceed() {
        super.proceed()
        view.navigateSummary()
        // Mode 0 restores only when a subject exam listener exists and a log is present; any mode
        // other than 0, 1 or 2 restores nothing.
        when (getCurrentMode()) {
            0 -> {
                if (subjectExamListener != null && hasLog()) {
                    restoreChoiceAnswers()
                }
            }
            1 -> {
                restoreUserAnswers()
            }

            2 -> {
                restoreOrRevealCompletion()
            }
        }
    }

    override fun checkAllCorrect() {
        // True only when the list exists and every entry has a positive score; an empty list
        // counts as true, a null list as false.
        val allCorrect = qlogs?.all { log -> log.score > 0 } ?: false
        if (getCurrentMode() == 0) {
            view.getParent()?.onLoadingChanged(allCorrect)
        }
    }

    private fun findQlogByQuestion(question: NewQuestionListBean.Question): QLogBean? {
        // Takes the last matching entry, so a later entry with the same qid wins.
        return qlogs?.lastOrNull { it.qid == question.qid }
    }

    /**
     * Returns the first entry whose qid matches, or null when there are no logs.
     */
    private fun findQlogBySubQuestion(data: SubQuestionToHomeQuestionData): QLogBean? {
        if (qlogs.isNullOrEmpty()) return null
        for (entry in qlogs!!) {
            if (entry.qid == data.qid) return entry
        }
        return null
    }

    override fun hasSubjectExamListener(): Boolean {
        return subjectExamListener != null
    }

    override fun start() {
        super.start()
        (view as? ClozeTestFragment)?.apply {
            this@ClozePresenter.subjectExamListener =
                arguments?.getParcelable<ISubjectExamToClozeAndReadingListener>("subjectExamListener")
        }
    }

    override fun getSubjectExamListener(): ISubjectExamToClozeAndReadingListener? {
        return subjectExamListener
    }

    override fun saveAnswers(question: NewQuestionListBean.Question, answers: List<CompletionView.CompletionBean>) {
        ensureSubQuestionLogs()
        // HTML escaping is turned off so characters such as < and & are written literally instead
        // of as unicode escapes.
        val answerJson = GsonBuilder().disableHtmlEscaping().create().toJson(answers)
        // True only when logs exist and every one has a positive score; it is computed after the
        // placeholders above, so in interactive mode any unanswered sub-question makes it false.
        val hasWrong = qlogs?.all { it.score > 0 } ?: false
        view.getParent()?.onSingleResult(question.qid, hasWrong, answerJson, qlogs)
    }

    override fun recordSubAnswer(itemInfo: SubQuestionToHomeQuestionData) {
        // 记录每一个子题目的作答情况
        val existingQlog = findQlogBySubQuestion(itemInfo)
        // Reuses the log for this qid, so answering again overwrites that entry rather than
        // starting a new one.
        currentQlog = existingQlog ?: QLogBean()
        currentQlog!!.userAnswer = itemInfo.option
        currentQlog!!.id = itemInfo.id.toInt()
        currentQlog!!.qid = itemInfo.qid
        // A right answer scores 100; anything else scores 0.
        currentQlog!!.score = if (itemInfo.isAnswerRight) {
            100
        } else {
            0
        }
        // Status is 1 for a right answer, 2 for an empty one and 0 otherwise. For example, option
        // "" that is not right gives score 0 and status 2, and option "B" that is wrong gives 0
        // and 0.
        currentQlog!!.status = if (itemInfo.isAnswerRight) {
            1
        } else if (currentQlog!!.userAnswer.isEmpty()) {
            2
        } else {
            0
        }
        qlogs = (qlogs ?: mutableListOf()).also { logs ->
            QLogBean.addOrUpdate(logs, currentQlog!!)
        }
        // The parent receives the whole list after each change, not just this entry.
        view.getParent()?.onLogsUpdated(qlogs)
    }

    private fun restoreOrRevealCompletion() {
        view.navigateSummary()
        // A non-empty saved answer is parsed and shown; otherwise the question's correct answers
        // are laid out as unanswered blanks.
        val logText = getLog()?.userAnswer
        if (!logText.isNullOrEmpty()) {
            try {
                val log = getLog() ?: return
                // A null parse result becomes an empty list; malformed JSON lands in the catch and
                // only shows a toast.
                val result: MutableList<CompletionView.CompletionBean> =
                    Gson().fromJson(log.userAnswer, RevealCompletionTypeToken().type)
                        ?: mutableListOf()
                val question = getQuestion() ?: return
                view.setupQuestionWithLog(question, getLog()!!, result, isLast())
            } catch (e: Exception) {
                context?.showToast("啊哦～解析错误～")
            }
        } else {
            // 恢复命题答案
            if (getLog() == null) return
            val question = getQuestion() ?: return
            val answers = mutableListOf<CompletionView.CompletionBean>()
            // One bean per expected answer, with an empty user answer, not marked right and
            // rightAnswer filled in, so the view can show the solution.
            question.completionAnswer?.forEach { answer ->
                val answerBean = CompletionView.CompletionBean()
                answerBean.isAnswerRight = false
                answerBean.userAnswer = ""
                answerBean.rightAnswer = answer
                answers.add(answerBean)
            }
            view.setupQuestionWithLog(question, getLog()!!, answers, isLast())
        }
    }

    private fun restoreChoiceAnswers() {
        // Parses without first checking for empty text; a null result from Gson falls back to an
        // empty list, and a parse failure shows a toast.
        try {
            val log = getLog() ?: return
            val result: MutableList<CompletionView.CompletionBean> =
                Gson().fromJson(log.userAnswer, ChoiceAnswersTypeToken().type)
                    ?: mutableListOf()
            val question = getQuestion() ?: return
            view.setupQuestionWithLog(question, getLog()!!, result, isLast())
        } catch (e: Exception) {
            context?.showToast("啊哦～解析错误～")
        }
    }

    private fun restoreUserAnswers() {
        // Nothing is restored when the log has no saved answer text.
        if (getLog()?.userAnswer.isNullOrEmpty()) return
        try {
            val log = getLog() ?: return
            val result: MutableList<CompletionView.CompletionBean> =
                Gson().fromJson(log.userAnswer, UserAnswersTypeToken().type)
                    ?: mutableListOf()
            val question = getQuestion() ?: return
            view.setupQuestionWithLog(question, getLog()!!, result, isLast())
        } catch (e: Exception) {
            context?.showToast("啊哦～解析错误～")
        }
    }
}
