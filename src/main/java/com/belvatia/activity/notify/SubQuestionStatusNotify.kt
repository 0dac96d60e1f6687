package com.belvatia.activity.notify

/**
 * Asks the sub-question pages to reset (status 0).
 */
data class SubQuestionStatusNotify(var status: Int)
