/*
 * Response wrapper with an optional list of QuestionData items.
 */
package com.belvatia.activity.data.model.tools

import com.belvatia.activity.data.model.BaseBean
import com.belvatia.activity.data.model.course.QuestionData

data class ListeningQuestionBean(
        var data: List<QuestionData>?
) : BaseBean()
