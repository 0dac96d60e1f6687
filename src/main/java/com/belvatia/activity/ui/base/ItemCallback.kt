/*
 * Callbacks an item reports through: the running score, completion with logs, time spent and each
 * answer log.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.QLogBean

interface ItemCallback {

    fun onItemScore(right: Int, total: Int)

    fun onItemCompleted(score: Int, showResult: Int, logs: List<QLogBean>)

    fun onItemTime(second: Long)

    fun onItemLog(qLog: QLogBean)
}
