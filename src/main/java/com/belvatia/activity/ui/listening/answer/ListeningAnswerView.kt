/*
 * Screen operations a listening answer presenter calls on its activity: showing questions, timer
 * text and the question index, and the result. The result comes either as a final screen or as one
 * that can return a retry.
 */
package com.belvatia.activity.ui.listening.answer

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.ui.base.BaseView

interface ListeningAnswerView : BaseView {

    fun showQuestions(questions: List<NewQuestionListBean.Question>)

    fun showTimer(time: String)

    fun hideTimer()

    fun showResult(score: Int, total: Int, time: Int)

    fun showResultAndRetry(score: Int, total: Int, time: Int, canRetry: Boolean, contentId: Int)

    fun showIndex(indexContent: String)

    fun playAudio()
}
