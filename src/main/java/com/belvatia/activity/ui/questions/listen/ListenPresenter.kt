/*
 * Listening-question presenter that also takes the chosen option and whether it was correct.
 */
package com.belvatia.activity.ui.questions.listen

import com.belvatia.activity.ui.questions.base.QuestionPresenter

interface ListenPresenter : QuestionPresenter {

    fun selectOption(option: String, correct: Boolean)

}
