/*
 * Question presenter that also accepts graded answers from the click-set panel.
 */
package com.belvatia.activity.ui.questions.clickset

import com.belvatia.activity.ui.questions.base.QuestionPresenter

interface ClickSetPresenter: QuestionPresenter {
    fun submitAnswers(isAllCorrect: Boolean, userAnswers: List<String>)
}
