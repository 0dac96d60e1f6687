/*
 * Practice view type; it adds nothing to the question page view.
 */
package com.belvatia.activity.ui.exercise

import com.belvatia.activity.ui.exercise.base.QuestionPageView

interface ExerciseView : QuestionPageView
