package com.belvatia.activity.ui.exercise

import com.belvatia.activity.ui.base.QuestionCallback
import com.belvatia.activity.ui.exercise.base.BaseExercisePresenter

interface ExercisePresenter : BaseExercisePresenter<QuestionCallback> {

    /**
     * Called from ExerciseFragment.onLessonEnd.
     */
    fun goToNextQuestion()

}
