/*
 * Contract the spelling fragment uses to drive its presenter: lifecycle calls, audio playback,
 * result callback and answer notification.
 */
package com.belvatia.activity.ui.word.exercise.spell

import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.Startable

interface SpellPresenter : Startable {
    fun stop()

    fun playAudio()

    fun setCallback(callback: ResultListener)

    fun onInvisible()

    fun onFirstAppear()

    fun onAnswered(correct: Boolean)
}
