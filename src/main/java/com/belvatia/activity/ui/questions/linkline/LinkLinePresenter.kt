/*
 * Extends the shared question presenter with one call that takes the link-line pairs and whether
 * every link is correct.
 */
package com.belvatia.activity.ui.questions.linkline

import com.belvatia.activity.ui.questions.base.QuestionPresenter
import com.belvatia.activity.widget.linklineview.ItemModelPair

interface LinkLinePresenter : QuestionPresenter {
    fun submitAnswers(allCorrect: Boolean, pairList: ArrayList<ItemModelPair>)
}
