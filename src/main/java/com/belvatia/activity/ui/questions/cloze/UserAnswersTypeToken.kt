/*
 * Gson type token for a CompletionBean list, used to restore user answers.
 */
package com.belvatia.activity.ui.questions.cloze

import com.google.gson.reflect.TypeToken
import com.belvatia.activity.widget.completion.CompletionView

class UserAnswersTypeToken : TypeToken<List<CompletionView.CompletionBean>>()
