/*
 * Callbacks for a section's result: onResult delivers index, score, right count, time, logs,
 * topics and status in one call, next to each added log and the finished count.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.QLogBean
import com.belvatia.activity.data.model.tools.SectionBean

interface ResultCallback {

    fun onResult(
        index: Int,
        score: Int,
        right: Int,
        time: Int,
        logs: List<QLogBean>,
        topics: List<SectionBean.TopicBean>,
        status: Int)

    fun onLogAdded(qLog: QLogBean)

    fun onProgress(finished: Int)
}
