/*
 * Actions the dictation step screen calls on its presenter beyond starting.
 */
package com.belvatia.activity.ui.dictation.second

import com.belvatia.activity.ui.base.Startable

interface DictationSecondPresenterContract : Startable {

    fun loadQuestions()

    fun openStepFrom(position: Int)

    fun resume()

    fun stop()
}
