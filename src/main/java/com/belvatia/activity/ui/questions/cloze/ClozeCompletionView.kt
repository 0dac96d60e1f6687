/*
 * View contract for cloze questions, a QuestionView whose answer items are CompletionBean.
 */
package com.belvatia.activity.ui.questions.cloze

import com.belvatia.activity.ui.questions.base.QuestionView
import com.belvatia.activity.widget.completion.CompletionView

interface ClozeCompletionView : QuestionView<CompletionView.CompletionBean>
