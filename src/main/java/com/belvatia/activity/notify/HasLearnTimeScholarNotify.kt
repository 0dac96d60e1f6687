package com.belvatia.activity.notify

/**
 * Learn time after an upload, in seconds: hasScholar is true when today's time reached the
 * scholarship limit and the scholarship is not received yet.
 */
data class HasLearnTimeScholarNotify(var hasScholar: Boolean, var todayTime: Long?, var totalTime: Long)
