/*
 * Practice presenter. It advances by resetting the index to -1 and marking the logs as restored
 * before calling onNext. When the exercise finishes, it reports the elapsed seconds and a score
 * counted from the logs.
 */
package com.belvatia.activity.ui.exercise

import android.content.Context
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exercise.base.ExercisePresenter as AbstractExercisePresenter

class ExercisePresenterImpl(context: Context?, view: ExerciseView) : AbstractExercisePresenter<ExerciseView, QuestionCallback>(context, view), ExercisePresenter {

    override fun goToNextQuestion() {
        setCurrentIndex(-1)
        setRestoredFromLogs(true)
        onNext()
    }

    override fun onExerciseFinished() {
        getCallback()?.onTimeConsumed((System.currentTimeMillis() - getStartTime()) / 1000)
        val list = getQuestions()
        if (list != null) {
            var correctCount = 0
            getLogs()?.forEach {
                if (it.status == 1) {
                    correctCount++
                }
            }
            // Only logs with status 1 count as correct; 3 of 4 questions gives 75.0f, which is
            // passed on truncated to 75.
            var percent = correctCount * 100.0f / list.size
            getCallback()?.onAllCompleted(percent.toInt(), list.size, correctCount, getLogs())
        }
    }
}
