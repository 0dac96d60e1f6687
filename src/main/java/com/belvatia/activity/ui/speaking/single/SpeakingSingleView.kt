/*
 * Callbacks the presenter uses to drive the speaking screen: show a question with its saved score,
 * set recorder states, show scores, feedback and button text.
 */
package com.belvatia.activity.ui.speaking.single

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseView

interface SpeakingSingleView : BaseView {

    fun showScore(score: Int)

    fun getSpeakerId(): Int

    fun showQuestion(question: NewQuestionListBean.Question, score: Int, evaluateMode: Int)

    fun startRecording()

    fun stopRecording()

    fun pauseRecording()

    fun resumeRecording()

    fun setFeedbackVisibility(visibility: Int)

    fun setNextButtonText(text: String)
}
