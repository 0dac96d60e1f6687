/*
 * Contract for a calligraphy practice screen: it takes a BaseMarker listener, retries, shows
 * results and sets titles, loading and the submit state.
 */
package com.belvatia.activity.ui.base

import com.belvatia.activity.data.model.course.CalligraphyWorkData
import com.belvatia.activity.data.model.course.CourseCalligraphyBean
import com.belvatia.activity.data.model.course.QLogBean

interface CalligraphyView {

    fun setListener(listener: BaseMarker)

    fun onRetry()

    /**
     * scores and data default to null, so callers may pass only score, total, right and logs.
     */
    fun showResult(score: Int, total: Int, right: Int, logs: List<QLogBean>?, scores: List<CourseCalligraphyBean.Word>? = null, data: CalligraphyWorkData? = null)

    fun setToolbarTitle(title: String)

    fun setSubtitle(text: String)

    fun hideLoading()

    fun setSubmitEnabled(time: Int, enabled: Boolean)
}
