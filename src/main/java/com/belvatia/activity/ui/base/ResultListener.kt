/*
 * Listener for scored exercises: the score, overall completion, time used, single-item completion
 * and result by id, and back clicks. The nested data classes hold the same values as plain
 * objects: one item's result, seconds used, and overall completion.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.QLogBean

interface ResultListener {

    fun onScored(marked: Int, total: Int)

    fun onAllCompleted(score: Int, right: Int, showResult: Int, logs: List<QLogBean>)

    fun onConsumed(duration: Long)

    fun onSingleCompleted(filterId: Long, userSuccess: Boolean)

    fun onSingleResult(filterId: Long, userSuccess: Boolean)

    fun onClickBack()

    data class SingleCompleteCallback(val id: Long, val right: Boolean)

    data class ConsumeTimeCallback(val seconds: Long)

    data class AllCompleteCallback(val score: Int, val total: Int, val right: Int, val logs: List<QLogBean>)
}
