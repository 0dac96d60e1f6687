/*
 * BaseBean response whose data is a nullable list of QuestionData items.
 */
package com.belvatia.activity.data.model.course

import com.belvatia.activity.data.model.BaseBean

data class ExerciseBean (
        var  data: List<QuestionData>?
        ):BaseBean()
