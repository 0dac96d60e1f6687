package com.belvatia.activity.notify

/**
 * status 1: exercises done, videos not; 2: everything done.
 */
data class SubjectClassStatusUpdateNotify(var bookId: Int, var classId: Int, var status: Int)
