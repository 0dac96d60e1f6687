/*
 * Declares what a choice question adds to QuestionPresenter: the cloze flag and recording a chosen
 * answer.
 */
package com.belvatia.activity.ui.questions.choice

import com.belvatia.activity.ui.questions.base.QuestionPresenter

interface ChoicePresenter: QuestionPresenter {

    fun isFromCloze(): Boolean

    fun selectAnswer(answer: String, answerRight: Boolean)

    fun selectClozeAnswer(answer: String, answerRight: Boolean, userAnswer: String?)

}
