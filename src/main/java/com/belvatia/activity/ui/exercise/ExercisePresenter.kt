/*
 * Practice presenter contract: the base exercise contract plus a step to the next question.
 */
package com.belvatia.activity.ui.exercise

import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exercise.base.ExerciseView as BaseExerciseView

interface ExercisePresenter : BaseExerciseView<QuestionCallback> {

    fun goToNextQuestion()

}
