/*
 * Presenter contract for completion questions, adding result reporting, reset and resource release
 * to QuestionPresenter, called by the fragment through a nullable reference.
 */
package com.belvatia.activity.ui.questions.completion

import com.belvatia.activity.ui.questions.base.QuestionPresenter
import com.belvatia.activity.widget.completion.CompletionView.CompletionBean

interface CompletionPresenter : QuestionPresenter {
    fun showResults(results: List<CompletionBean>, complete: Boolean)
    fun showResultsAndFeedback(results: List<CompletionBean>, complete: Boolean, immediately: Boolean)
    fun reset()
    fun releaseResources()
}
