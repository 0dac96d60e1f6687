/*
 * View contract for the listening question, with its answers typed as String.
 */
package com.belvatia.activity.ui.questions.listen

import com.belvatia.activity.ui.questions.base.QuestionView

interface ListenView : QuestionView<String>
