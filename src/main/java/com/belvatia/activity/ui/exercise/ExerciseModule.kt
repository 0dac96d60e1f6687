/*
 * Loads the questions for the given ids and prepares them. It then creates an ExerciseFragment for
 * them and wires that fragment back to this module as its QuestionCallback. Progress, answers and
 * results reported by the fragment become toolbar titles, submit state and a result screen on the
 * CalligraphyView. loadData must run before any callback can arrive, because only loadData creates
 * the host.
 */
package com.belvatia.activity.ui.exercise

import androidx.lifecycle.LifecycleOwner
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.http.repository.CourseRepository
import com.belvatia.activity.isNullOrEmpty
import com.belvatia.activity.mainScope
import com.belvatia.activity.ui.base.CalligraphyView
import com.belvatia.activity.ui.base.LessonView
import com.belvatia.activity.ui.base.QuestionCallback
import kotlinx.coroutines.launch

class ExerciseModule(
        private val lifecycleOwner: LifecycleOwner,
        val callback: CalligraphyView,
        val params: String,
        private val lastPage: Boolean?,
        private val exerciseType: Int
) : QuestionCallback {

    private var host: LessonView? = null

    /**
     * Runs on the owner's main scope. It shows the retry state, fetches the questions, and then
     * either shows an "in preparation" subtitle for an empty list or builds the host fragment.
     */
    fun loadData() {
        lifecycleOwner.mainScope().launch {
            callback.onRetry()
            val response = CourseRepository.instance.getQuestionsWithIds(params)
            if (response.isSuccess()) {
                response.value?.let { data ->
                    if (data.data.list.isNullOrEmpty()) {
                        callback.setSubtitle("内容正在整理中...")
                    } else {
                        data.data.list.forEach {
                            it.questionType = 6
                            it.recordType = 0
                            // Maps the exercise type to a sensors code: 31 gives 6, 32 gives 7,
                            // and any other value (for example 30) gives 8.
                            val sensorsType = when (exerciseType) {
                                31 -> {
                                    6
                                }
                                32 -> {
                                    7
                                }
                                else -> {
                                    8
                                }
                            }
                            it.sensors = NewQuestionListBean.Question.QuestionSensors(it.qid, it.grade, it.subject,
                                    sensorsType)
                        }
                        // Scratch mode is on only for exercise type 32; logs are passed as null
                        // and no video list is given.
                        host = ExerciseFragment.newInstance(data.data.list, null, lastPage, exerciseType == 32)
                        host?.setCallback(this@ExerciseModule)
                        host?.let {
                            callback.setListener(it)
                        }
                    }
                }
            }
            // Any exception message replaces the subtitle, and hideLoading runs whatever the
            // outcome.
            response.exception?.let { callback.setSubtitle(it.msg) }
            callback.hideLoading()
        }
    }

    override fun onScoreUpdated(index: Int, total: Int) {
        // index is zero-based, so index 0 of 5 shows "练习（1/5）".
        callback.setToolbarTitle("练习（${index + 1}/${total}）")
    }

    override fun onTimeConsumed(seconds: Long) {
    }

    override fun onAllCompleted(percent: Int, total: Int, correct: Int, logs: List<QLogBean>?) {
        callback.showResult(total, correct, percent ,logs)
    }

    override fun onAnswered(index: Int, correct: Boolean) {
        callback.setSubmitEnabled(index, correct)
    }
}
