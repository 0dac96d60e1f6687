/*
 * Page-level callbacks: the running score, completion with score and logs, each answer with its
 * hint flag, and time.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.QLogBean

interface PageCallback {

    fun onPageScore(right: Int, total: Int)

    fun onPageCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>)

    fun onPageAnswered(answerIndex: Int, useHint: Boolean)

    fun onPageTime(second: Long)
}
