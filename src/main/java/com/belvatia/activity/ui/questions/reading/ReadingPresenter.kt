/*
 * Collects the answers to a reading question's sub-questions as QLogBean entries and reports them
 * to the view's parent. recordSubAnswer builds or refreshes the log for one sub-question and
 * forwards the whole list. submitQuestion first pads unanswered sub-questions, then reports
 * whether all are right. The listener is read from the fragment's arguments only in start, so
 * hasListener and mode 0 of proceed depend on start having run.
 */
package com.belvatia.activity.ui.questions.reading

import android.content.Context

import com.google.gson.GsonBuilder
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.QuestionPresenterImpl

class ReadingPresenter(context: Context?, view: ReadingView)
    : QuestionPresenterImpl<String, ReadingView>(view), ReadingContract {

    private var logs: MutableList<QLogBean>? = null
    private var currentLog: QLogBean? = null

    override var listener: ISubjectExamToClozeAndReadingListener? = null
        private set

    override fun proceed() {
        super.proceed()
        view.navigateSummary()
        when(currentMode) {
            0 -> {
                // In mode 0 the buttons update only when a listener exists and a log is present;
                // modes 1 and 2 always update them.
                listener?.takeIf { hasLog() }?.let {
                    view.updateButtons()
                }
            }
            1 -> {
                view.updateButtons()
            }
            2 -> view.updateButtons()
        }
    }

    override fun notifyAllCorrect() {
        // Kotlin's all is true on an empty list, so empty logs count as all correct, while null
        // logs give false.
        val isAllCorrect = logs?.all { it.score > 0 } ?: false
        when(currentMode) {
            0 -> view.parent?.onLoadingChanged(isAllCorrect)
        }
    }

    override fun hasListener() = listener != null

    override fun start() {
        super.start()
        listener = (view as? ReadingComprehensionFragment)?.arguments?.getParcelable<ISubjectExamToClozeAndReadingListener>("subjectExamListener")
    }

    override fun recordSubAnswer(data: SubQuestionToHomeQuestionData) {
        // Reuses the first log with the same qid, so answering a sub-question again updates its
        // entry instead of adding a new one.
        currentLog = findLogByData(data) ?: QLogBean()
        currentLog?.run {
            // Type 2 answers are a list, stored as JSON with HTML escaping off so markup
            // characters stay literal; other types keep the single option.
            userAnswer = if (data.questionType == 2) {
                GsonBuilder().disableHtmlEscaping().create().toJson(data.answers)
            } else {
                data.option
            }
            id = data.id.toInt()
            qid = data.qid
            score = if (data.isAnswerRight) 100 else 0
            // status: 1 right, 0 wrong, 2 unanswered
            status = if (data.isAnswerRight) 1
            else if (userAnswer.isEmpty()) 2 else 0
        }
        if (logs == null) {
            logs = arrayListOf()
        }
        QLogBean.addOrUpdate(logs!!, currentLog!!)
        view.parent?.onLogsUpdated(logs)
    }

    override fun submitQuestion(question: NewQuestionListBean.Question) {
        fillMissingLogs()
        val isAllCorrect = logs?.all { it.score > 0 } ?: false
        view.parent?.onSingleResult(question.qid, isAllCorrect, "", logs)
    }

    private fun fillMissingLogs() {
        // Only interactive mode pads the list. Each sub-question without a log gets an unanswered
        // one with score 0, so the submitted logs cover every sub-question and any gap makes the
        // result not all correct.
        if (!isInteractiveMode) {
            return
        }
        question?.subQuestionList?.forEach { subQuestion ->
            findLogByQuestion(subQuestion) ?: run {
                val log = QLogBean().apply {
                    userAnswer = ""
                    qid = subQuestion.qid
                    id = subQuestion.id.toInt()
                    score = 0
                    // unanswered
                    status = 2
                }
                if (logs == null) {
                    logs = arrayListOf()
                }
                QLogBean.addOrUpdate(logs!!, log)
            }
        }
    }

    private fun findLogByData(data: SubQuestionToHomeQuestionData): QLogBean? {
        if (logs.isNullOrEmpty()) {
            return null
        }
        logs?.forEach {
            if (it.qid == data.qid) {
                return it
            }
        }
        return null
    }

    /**
     * Unlike findLogByData, this keeps the last match when several logs share a qid.
     */
    private fun findLogByQuestion(question: NewQuestionListBean.Question): QLogBean? {
        var log: QLogBean? = null
        logs?.forEach {
            if (it.qid == question.qid) {
                log = it
            }
        }
        return log
    }
}
