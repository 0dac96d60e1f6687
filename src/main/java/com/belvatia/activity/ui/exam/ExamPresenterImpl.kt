/*
 * Turns a finished exam into a result for the callback: a percentage of logs with status 1, the
 * elapsed seconds since the start time, and a log list padded so each question has an entry.
 * Padding entries share one shape, with an empty answer, score 0 and status 2, and questions of
 * type 6 or 14 also get one such entry per sub-question. stop cancels the handler's pending task,
 * if one is set.
 */
package com.belvatia.activity.ui.exam

import android.content.Context
import android.os.Handler
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.PausableListener
import com.belvatia.activity.ui.exercise.base.ExercisePresenter

class ExamPresenterImpl(
        context: Context?,
        private val view2: ExamView
) : ExercisePresenter<ExamView, PausableListener>(context, view2), ExamPresenter {

    private val handler = Handler()
    private var pendingTask: Runnable? = null

    private fun buildCurrentLog() {
        // With no question list, nothing is reported at all.
        val total = getQuestions()?.size ?: return
        var correctCount = 0
        getLogs()?.forEach { if (it.status == 1) correctCount++ }
        // Integer division rounds down, so 7 correct out of 9 gives 77.
        val rate = correctCount * 100 / total
        getCallback()?.onTimeConsumed((System.currentTimeMillis() - getStartTime()) / 1000)
        getCallback()?.onAllCompleted(rate, total, correctCount, syncQLogBeans())
    }

    private fun syncQLogBeans(): List<QLogBean>? {
        // A null log list gives null, a null question list returns the logs unchanged, and a log
        // count at least the question count is treated as complete.
        getLogs() ?: return null
        getQuestions() ?: return getLogs()
        val logSize = getLogs()!!.size
        if (logSize >= getQuestions()!!.size) return getLogs()
        // When the last log belongs to the current question, padding starts at the next one: with
        // 3 logs and current index 2, index is 3, clamped below to the last question.
        val index = if (getLogs()!!.size - 1 == getCurrentIndex()) {
            getCurrentIndex() + 1
        } else {
            getCurrentIndex()
        }
        val listExam = view2.qLogBeans
        val question = getQuestions()!![if (index >= getQuestions()!!.size) getQuestions()!!.size - 1 else index]
        var qLogBean = findQLogBean(question, getLogs())
        if (qLogBean == null) {
            qLogBean = QLogBean()
            val subLogBeans = arrayListOf<QLogBean>()
            if (question.type == 6 || question.type == 14) {
                // Sub-question logs are reused from the fragment's list by qid where they exist;
                // otherwise a blank entry is made.
                question.subQuestionList?.forEach { sub ->
                    var subLogBean = findQLogBean(sub, listExam)
                    // 在listExam中未找到对应的qLogBean
                    if (subLogBean == null) {
                        subLogBean = QLogBean().apply {
                            userAnswer = ""
                            qid = sub.qid
                            id = sub.id.toInt()
                            score = 0
                            status = 2
                        }
                    }
                    subLogBeans.add(subLogBean)
                }
            }
            qLogBean.apply {
                subquestion = subLogBeans
                userAnswer = ""
                qid = question.qid
                id = question.id.toInt()
                score = 0
                status = 2
            }
            getLogs()?.add(qLogBean)
        }
        // Every question still lacking a log by qid gets a blank one appended, so the returned
        // list is not in question order.
        for (i in 0 until getQuestions()!!.size) {
            getQuestions()?.let {
                if (findQLogBean(it[i], getLogs()) == null) {
                    getLogs()!!.add(findLogByQid(i))
                }
            }
        }
        return getLogs()
    }

    /**
     * Linear scan by qid that returns the first match, or null for a null or unmatched list.
     */
    private fun findQLogBean(question: NewQuestionListBean.Question, list: List<QLogBean>?): QLogBean? {
        list?.forEach {
            if (question.qid == it.qid) {
                return it
            }
        }
        return null
    }

    /**
     * Builds a blank log for the question at position i, with sub-entries for types 6 and 14.
     */
    private fun findLogByQid(i: Int): QLogBean {
        val question = getQuestions()?.get(i)
        return QLogBean().apply {
            userAnswer = ""
            id = question?.id?.toInt()?: 0
            qid = question?.qid?: 0
            status = 2
            score = 0
            // 添加子题的qLogBean
            if (question?.type == 6 || question?.type == 14) {
                subquestion = arrayListOf<QLogBean>().apply {
                    question.subQuestionList?.forEach {
                        add(QLogBean().apply{
                            userAnswer = ""
                            qid = it.qid
                            id = it.id.toInt()
                            score = 0
                            status = 2
                        })
                    }
                }
            }
        }
    }

    override fun onExerciseFinished() {
        buildCurrentLog()
    }

    override fun stop() {
        pendingTask?.let {
            handler.removeCallbacks(it)
        }
    }
}
