/*
 * Gson type token describing a list of CompletionBean, used when restoring saved choice answers.
 */
package com.belvatia.activity.ui.questions.cloze

import com.google.gson.reflect.TypeToken
import com.belvatia.activity.widget.completion.CompletionView

class ChoiceAnswersTypeToken : TypeToken<List<CompletionView.CompletionBean>>()
