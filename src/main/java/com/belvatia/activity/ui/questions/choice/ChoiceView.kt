/*
 * Fixes QuestionView to String answers for the choice screen, adding no members.
 */
package com.belvatia.activity.ui.questions.choice

import com.belvatia.activity.ui.questions.base.QuestionView

interface ChoiceView : QuestionView<String>
