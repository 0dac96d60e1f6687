/*
 * View contract the completion presenter drives, adding answer-check and parent-refresh callbacks
 * over CompletionBean.
 */
package com.belvatia.activity.ui.questions.completion

import com.belvatia.activity.ui.questions.base.QuestionView
import com.belvatia.activity.widget.completion.CompletionView.CompletionBean

interface CompletionQuestionView : QuestionView<CompletionBean> {
    fun onAnswerChecked(checked: Boolean)
    fun refreshParent()
}
