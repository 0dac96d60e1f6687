/*
 * Gson type token for a CompletionBean list, used when restoring or revealing completion answers.
 */
package com.belvatia.activity.ui.questions.cloze

import com.google.gson.reflect.TypeToken
import com.belvatia.activity.widget.completion.CompletionView

class RevealCompletionTypeToken : TypeToken<List<CompletionView.CompletionBean>>()
