/*
 * Declares callbacks for exercise events: starting, retrying, time running out, clearing answers,
 * per-page results and logs, answer changes, loading state, and moving on or finishing.
 */
package com.belvatia.activity.ui.exercise.base

import com.belvatia.activity.data.model.course.QLogBean

interface ExerciseListener {

    fun onStartExercise()

    fun onRetry()

    fun onTimeUp()

    fun onClearAnswers()

    fun onSingleResult(page: Int, isCorrect: Boolean, answer: String, logs: List<QLogBean>? = null)

    fun onAnswerChanged()

    fun onTextAnswer(answer: String)

    fun onLogsUpdated(logs: List<QLogBean>?)

    fun onLoadingChanged(loading: Boolean)

    fun onNext()

    fun onFinish()
}
