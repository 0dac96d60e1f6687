/*
 * Callbacks the word-exercise presenter uses to show words, update the countdown text, report its
 * end and flag an invalid unit.
 */
package com.belvatia.activity.ui.word.exercise

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.base.BaseView

interface WordExerciseView: BaseView {
    fun showWords(words: List<CourseWordBean.Word>, unitId: Long, contentId: Int)
    fun setCountDownText(text: String)
    fun onCountDownFinished()
    fun showInvalidUnit()
}
