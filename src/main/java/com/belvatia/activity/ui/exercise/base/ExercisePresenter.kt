/*
 * Drives one page of exercise questions. start reads the questions, logs, videos and flags from
 * the hosting fragment's arguments, showEmpty picks the normal or scratch layout and binds the
 * first question, and each onNext advances currentIndex and binds the next question or calls
 * onExerciseFinished once past the end. onAnswered reports to the callback and, unless the page
 * was restored from logs, writes a QLogBean for the current question into the shared logs list.
 * start must run before showEmpty, or questions stays null and only the "no questions" toast
 * appears.
 */
package com.belvatia.activity.ui.exercise.base

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.belvatia.activity.analytics2.SensorsTracker
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SubjectExerciseBean
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.showToast
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.base.Startable
import com.belvatia.activity.ui.base.BaseFragment
import com.belvatia.activity.ui.questions.base.QuestionPageCallback
import com.belvatia.activity.utils.QuestionSupportChecker

/**
 * 练习presenter 抽象基类。其中，封装了实现逻辑以及公共变量，供子类使用。
 */
abstract class ExercisePresenter<V : QuestionPageView, C : QuestionCallback>(private val context: Context?, private val view: V) : Startable, ExerciseView<C> {

    private class UserAnswerListToken : TypeToken<List<QLogBean.QLogUserAnswerBean?>?>()

    /**
     * Stays null until setCallback runs, so the ?. calls skip notification before then.
     */
    private var callback: C? = null
    private var startTime = 0L
    private var questions: MutableList<NewQuestionListBean.Question>? = null
    /**
     * Starts at -1 so the first onNext moves it to index 0.
     */
    private var currentIndex = -1
    private var currentLog: QLogBean? = null
    private var logs: MutableList<QLogBean>? = null
    private var lastPage = true
    /**
     * When true, onAnswered stops before tracking or logging, and onNext outside exam mode reuses
     * the stored log at the same position.
     */
    private var restoredFromLogs = false
    private var mode: Int = MODE_NORMAL
    private var scratch = false
    private var toExam = false
    private var fromSyncClass = false
    private var videoList: ArrayList<SubjectExerciseBean.ExplainVideo>? = null

    protected fun setRestoredFromLogs(restored: Boolean) {
        restoredFromLogs = restored
    }

    protected fun getStartTime() = startTime

    protected fun getCallback() = callback

    protected fun getCurrentIndex() = currentIndex

    protected fun getLogs() = logs

    protected fun getQuestions() = questions

    protected fun setCurrentIndex(currentIndex: Int) {
        this.currentIndex = currentIndex
    }

    override fun start() {
        (view as? BaseFragment)?.let {
            questions = it.arguments?.getParcelableArrayList("questions")
            videoList = it.arguments?.getParcelableArrayList("video_list")
            logs = it.arguments?.getParcelableArrayList("logs")
            lastPage = it.arguments?.getBoolean("last_page", true) ?: true
            mode = it.arguments?.getInt("mode", MODE_NORMAL) ?: MODE_NORMAL
            scratch = it.arguments?.getBoolean("scratch", false) ?: false
            toExam = it.arguments?.getBoolean("isToExam", false) ?: false
            fromSyncClass = it.arguments?.getBoolean("is_from_sync_class", false) ?: false
        }
        startTime = System.currentTimeMillis()
    }

    override fun showEmpty() {
        questions?.let {
            if (it.isNotEmpty()) {
                // Restored only in normal or repeat mode with non-empty logs, e.g. mode 0 with 3
                // logs gives true, while any other mode gives false.
                restoredFromLogs = (mode == MODE_NORMAL || mode == MODE_REPEAT) && logs.isNullOrEmpty().not()
                if (scratch) {
                    view.showScratchView()
                } else {
                    view.showNormalView()
                }
                onNext()
                return
            }
        }
        context?.let { showToast(it, "没有试题") }
    }

    override fun setCallback(callback: C) {
        this.callback = callback
    }

    abstract fun onExerciseFinished()

    override fun onAnswered(sno: Int, isCorrect: Boolean, answer: String, logs: List<QLogBean>?) {
        callback?.onAnswered(sno, isCorrect)
        // Only top-level answers in normal mode toggle submit, following correctness; sub-question
        // reports (logs non-null) leave it alone.
        if (mode == MODE_NORMAL && logs == null) {
            view.setSubmitEnabled(isCorrect)
        }
        if (restoredFromLogs) return

        val questions = questions
        // Guards against index -1 before the first onNext and against an index past the end.
        if (questions != null && questions.size > currentIndex && currentIndex >= 0) {
            questions[currentIndex].sensors?.also {
                it.right = if (isCorrect) 1 else 0
                SensorsTracker.trackPracticeAnswer(it)
            }
        }

        // A fresh log is built on each answer, so earlier values for this question are replaced
        // rather than merged.
        currentLog = buildCurrentLog()
        currentLog?.userAnswer = answer
        currentLog?.score = if (isCorrect) 100 else 0
        currentLog?.subquestion = logs
        // Status is 1 when correct and 2 when the answer is empty; in exam mode with a question
        // count of 2 it comes from the JSON sub-answers, otherwise 0.
        currentLog?.status = when {
            isCorrect -> 1
            answer.isEmpty() -> 2
            toExam -> {
                val callback = view as? QuestionPageCallback
                if (callback != null && callback.getQuestionCount() == 2) computeAnswerStatus(answer) else 0
            }
            else -> 0
        }

        // Created lazily when the arguments supplied no logs.
        if (this.logs == null) {
            this.logs = mutableListOf()
        }
        // Both !! hold because currentLog and this.logs were just assigned above.
        QLogBean.addOrUpdate(this.logs!!, currentLog!!)
    }

    override fun onNext() {
        questions?.let {
            // The index moves before the bounds check, so every call after the last question calls
            // onExerciseFinished again.
            currentIndex++
            if (currentIndex < it.size) {
                // Returns without binding if the view is not a BaseFragment; activity!! throws
                // when the fragment is detached.
                val context = (view as? BaseFragment ?: return).activity!!
                // An unsupported question is skipped without binding, but currentIndex has already
                // advanced.
                if (!QuestionSupportChecker.isQuestionSupported(context, it[currentIndex])) {
                    return
                }
                val rightQLog = if (!toExam) {
                    // Outside exam mode the saved log is picked by position, e.g. index 2 with 3
                    // logs gives logs[2]; exam mode matches by qid whether or not the page was
                    // restored.
                    if (restoredFromLogs && (logs?.size ?: 0) > currentIndex) logs?.get(currentIndex) else null
                } else {
                    if ((questions?.size ?: 0) > currentIndex) findLogByQid(questions!![currentIndex].qid) else null
                }
                // Example: lastPage true with 5 questions marks index 4 as last.
                val isLast = lastPage && currentIndex == it.size - 1
                // Score progress is reported only when the view says binding succeeded.
                if (view.bindQuestion(it[currentIndex], rightQLog, isLast, mode, fromSyncClass, videoList, toExam)) {
                    callback?.onScoreUpdated(currentIndex, it.size)
                }
            } else {
                onExerciseFinished()
            }
        }
    }

    private fun buildCurrentLog(): QLogBean {
        val qLogBean = QLogBean()
        questions?.let {
            // Clamps an index past the end to the last question.
            val index = if (currentIndex >= it.size) {
                it.size - 1
            } else {
                currentIndex
            }
            val question = it[index]
            qLogBean.userAnswer = ""
            qLogBean.id = question.id.toInt()
            qLogBean.qid = question.qid
            // Defaults to an empty answer with status 2 until onAnswered overwrites them.
            qLogBean.status = 2
        }
        return qLogBean
    }

    /**
     * Returns the first log whose qid matches, or null when logs is null or nothing matches.
     */
    private fun findLogByQid(qid: Int): QLogBean? {
        logs?.let {
            for (log in it) {
                if (log.qid == qid) {
                    return log
                }
            }
        }
        return null
    }

    /**
     * 2 if any sub-answer in the JSON list is missing or empty, otherwise 0.
     */
    protected fun computeAnswerStatus(answer: String): Int {
        // Comparing with == true makes a null parse result count as 0.
        return if (Gson().fromJson<List<QLogBean.QLogUserAnswerBean>>(answer, UserAnswerListToken().type)?.any {
                it.userAnswer.isNullOrEmpty()
            } == true) {
            2
        } else {
            0
        }
    }

    companion object {
        /**
         * Other mode values can arrive through the arguments; they disable the submit toggle and
         * restoring from logs.
         */
        const val MODE_NORMAL = 0
        const val MODE_REPEAT = 2
    }
}
