package com.belvatia.activity.ui.base

/**
 * A BaseMarker that takes a ResultListener.
 */
interface ResultReporter : BaseMarker {

    fun setResultListener(listener: ResultListener)
}
