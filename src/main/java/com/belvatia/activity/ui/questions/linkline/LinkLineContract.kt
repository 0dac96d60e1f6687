/*
 * Declares the link-line question view as a QuestionView over ItemModelPair answers.
 */
package com.belvatia.activity.ui.questions.linkline

import com.belvatia.activity.ui.questions.base.QuestionView
import com.belvatia.activity.widget.linklineview.ItemModelPair

interface LinkLineContract : QuestionView<ItemModelPair>
