/*
 * Presenter actions that the listening answer activity calls on lifecycle, retry and result
 * events.
 */
package com.belvatia.activity.ui.listening.answer

import com.belvatia.activity.ui.base.Startable

interface ListeningAnswerContract : Startable {
    fun restart()

    fun pause()

    fun resume()

    fun stop()

    fun nextQuestion()
}
