/*
 * Declares the presenter operations for the subject exercise screen, on top of start from
 * Startable.
 */
package com.belvatia.activity.ui.subject.exercise

import com.belvatia.activity.ui.base.Startable

interface SubjectExercisePresenterContract: Startable {
    fun loadQuestions()
    fun onPause()
    fun stop()
}
