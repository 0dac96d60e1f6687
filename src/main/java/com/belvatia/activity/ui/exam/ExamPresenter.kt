/*
 * Adds a stop call so the fragment can end presenter work.
 */
package com.belvatia.activity.ui.exam

import com.belvatia.activity.ui.base.PausableListener
import com.belvatia.activity.ui.exercise.base.ExerciseView

interface ExamPresenter : ExerciseView<PausableListener> {

    fun stop()

}
