/*
 * Declares what a reading presenter adds to QuestionPresenter: recording sub-question answers,
 * submitting the whole question, reporting whether every answer is right, and exposing an optional
 * listener.
 */
package com.belvatia.activity.ui.questions.reading

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.QuestionPresenter

interface ReadingContract : QuestionPresenter {

    fun submitQuestion(question: NewQuestionListBean.Question)

    fun recordSubAnswer(data: SubQuestionToHomeQuestionData)

    fun notifyAllCorrect()

    fun hasListener(): Boolean

    val listener: ISubjectExamToClozeAndReadingListener?

}
