/*
 * Lists the screen operations the presenter calls: setting the toolbar title, showing the exercise
 * fragment, and showing final results with the page type as from.
 */
package com.belvatia.activity.ui.subject.exercise

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseView
import com.belvatia.activity.ui.base.LessonView

interface SubjectExerciseView: BaseView {
    fun showResults(score: Int, correctCount: Int, totalCount: Int, questionResults: List<QLogBean>?, from: Int)
    fun setToolbarTitle(title: String)
    fun showFragment(fragment: LessonView)
}
