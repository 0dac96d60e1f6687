/*
 * Lists what the presenter can do to the exercise screen: show the question with its choices,
 * control the audio state and label the next button.
 */
package com.belvatia.activity.ui.word.exercise.choice

import com.belvatia.activity.data.model.course.CourseWordBean
import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseView

interface WordChoiceView : BaseView {

  fun showQuestion(question: CourseWordBean.Question, choices: NewQuestionListBean.Question)

  fun showAudioLoading()

  fun hideAudioLoading()

  fun setNextButtonText(text: String)

  fun showNoAudio()
}
