/*
 * View contract for click-set questions, with answers typed as String.
 */
package com.belvatia.activity.ui.questions.clickset

import com.belvatia.activity.ui.questions.base.QuestionView

interface ClickSetView: QuestionView<String>
