/*
 * View contract the presenter drives: toolbar title, exercise button text, and showing a word list
 * opened at a given page index.
 */
package com.belvatia.activity.ui.word.learn

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.base.BaseView

interface LearnView: BaseView {
    fun setToolbarTitle(title: String)
    fun setExerciseButtonText(content: String)
    fun showWords(unitId: Long, words: MutableList<CourseWordBean.Word>, index: Int)
}
