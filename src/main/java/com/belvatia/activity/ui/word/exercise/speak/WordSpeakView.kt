/*
 * Screen operations the speaking presenter uses: showing the question, wave level, feedback,
 * next-button text and navigation, and recorder states.
 */
package com.belvatia.activity.ui.word.exercise.speak

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.ui.base.BaseView

interface WordSpeakView : BaseView {

    /**
     * WordSpeakFragment treats a score of -1 as not yet scored and disables its next button.
     */
    fun showQuestion(question: CourseWordBean.Word, score: Int, evaluateMode: Int)

    fun showWaveLevel(level: Int)

    fun setFeedbackVisibility(visibility: Int)

    fun setNextText(s: String)

    fun setNavigationEnabled(state: Boolean)

    fun startRecording()

    fun stopRecording()

    fun resetRecording()

    fun replayRecording()
}
