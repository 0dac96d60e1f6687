/*
 * Presenter contract for cloze questions, adding to QuestionPresenter the calls to save the blank
 * answers, record each sub-answer, report whether all are correct and reach the optional subject
 * exam listener.
 */
package com.belvatia.activity.ui.questions.cloze

import com.belvatia.activity.data.model.course.NewQuestionListBean
import com.belvatia.activity.data.model.course.SubQuestionToHomeQuestionData
import com.belvatia.activity.ui.questions.ISubjectExamToClozeAndReadingListener
import com.belvatia.activity.ui.questions.base.QuestionPresenter
import com.belvatia.activity.widget.completion.CompletionView

interface ClozeView : QuestionPresenter {
    fun saveAnswers(question: NewQuestionListBean.Question, answers: List<CompletionView.CompletionBean>)
    fun recordSubAnswer(itemInfo: SubQuestionToHomeQuestionData)
    fun checkAllCorrect()
    fun hasSubjectExamListener(): Boolean
    
    fun getSubjectExamListener(): ISubjectExamToClozeAndReadingListener?
}
