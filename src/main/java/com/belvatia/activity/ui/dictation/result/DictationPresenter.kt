/*
 * Actions the result screen passes to its presenter: start, then summary, word detail, navigation,
 * sharing and stop.
 */
package com.belvatia.activity.ui.dictation.result

import com.belvatia.activity.ui.base.Startable

interface DictationPresenter: Startable {
    fun showResult()

    fun showResultSummary()

    fun showWordResult(position: Int)

    fun onNextStep()

    fun stop()

    fun finishWithWrongWords()
}
