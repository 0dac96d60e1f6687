package com.belvatia.activity.data.model.mine

/**
 * One common question and its answer.
 */
data class ServiceQuestionData(
        var title: String?,
        var content: String?
)
