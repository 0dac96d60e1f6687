/*
 * Factory that builds QuestionFeedbackVM with the given feedbackType and casts it to whatever
 * class is requested.
 */
package com.belvatia.activity.ui.feedback.question

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class QuestionFeedbackVMFactory(private val feedbackType: Int): ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return QuestionFeedbackVM(feedbackType) as T
    }
}
