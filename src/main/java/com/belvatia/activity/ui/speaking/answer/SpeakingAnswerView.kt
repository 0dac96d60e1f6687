/*
 * Callbacks a speaking presenter uses to drive its screen: show questions or results, update or
 * hide the timer, show the question index, and reset answers.
 */
package com.belvatia.activity.ui.speaking.answer

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseView

interface SpeakingAnswerView : BaseView{

    fun showQuestions(questions: List<NewQuestionListBean.Question>, isReview: Boolean)

    fun showDetailedResult(score: Int, total: Int, isReview: Boolean, type: Int)

    fun showResult(score: Int, total: Int)

    fun updateTimer(time: String)

    fun hideTimer()

    fun showIndex(indexContent: String)

    fun resetAnswers()
}
