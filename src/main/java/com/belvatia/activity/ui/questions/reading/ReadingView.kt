/*
 * Lets the reading presenter ask its view to refresh buttons.
 */
package com.belvatia.activity.ui.questions.reading

import com.belvatia.activity.ui.questions.base.QuestionView

interface ReadingView : QuestionView<String> {

    fun updateButtons()

}
