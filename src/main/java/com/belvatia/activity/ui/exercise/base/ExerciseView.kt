/*
 * Contract that ExercisePresenter implements: show the first question, attach a callback, report
 * an answer and advance to the next question.
 */
package com.belvatia.activity.ui.exercise.base

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.base.Startable

interface ExerciseView<C: QuestionCallback> : Startable {

    fun showEmpty()

    fun setCallback(callback: C)

    fun onAnswered(sno: Int, isCorrect: Boolean, answer: String, logs: List<QLogBean>?)

    fun onNext()
}
