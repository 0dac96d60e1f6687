/*
 * Question-level callbacks: score updates, completion with score, right count and possibly null
 * logs, each answer, and time used.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.QLogBean

interface QuestionCallback {

    fun onScoreUpdated(right: Int, total: Int)

    fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>?)

    fun onAnswered(answerIndex: Int, useHint: Boolean)

    fun onTimeConsumed(seconds: Long)
}
