/*
 * Mutable holder of a sub-question's ids, option text, completion answers, chosen position and
 * answer flags, defaulting the ids and type to -1.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.widget.completion.CompletionView

class SubQuestionToHomeQuestionData {

    var qid = -1

    var id = -1L

    var optionContent = ""

    var option = ""

    var answers: List<CompletionView.CompletionBean> = ArrayList()

    var currentChoicePosition = 0

    var isAnswerRight = false

    var isAllHadFillIn = false

    var questionType = -1
}
