/*
 * A QuestionCallback that can also be paused and resumed.
 */
package com.belvatia.activity.ui.base

interface PausableListener : QuestionCallback {

    fun onPause()

    fun onResume()
}
