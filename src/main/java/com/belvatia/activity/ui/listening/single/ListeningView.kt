/*
 * Declares the UI operations the listening presenter drives: rendering a question with its
 * optional log, toggling the play animation, showing analysis and praise, and labelling the next
 * button.
 */
package com.belvatia.activity.ui.listening.single

import com.belvatia.activity.data.model.course.NewQuestionListBean.Question
import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.ui.base.BaseView

interface ListeningView : BaseView {

    fun showQuestion(question: Question, log: QLogBean?)

    fun startPlayAnimation()

    fun stopPlayAnimation()

    fun showAnalysis(question: Question, userAnswer: String, status: Int)

    fun showPraise(correct: Boolean)

    fun setNextButtonText(text: String)
}
