/*
 * Presenter contract for a speaking exercise, covering audio playback, recording, scoring and
 * navigation, plus a result listener that the view forwards to it.
 */
package com.belvatia.activity.ui.word.exercise.speak

import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.Startable

interface SpeakExercisePresenter : Startable {

    fun playAudio()

    fun resume()

    fun setExerciseCallback(callback: ResultListener)

    fun pause()

    fun showScore(score: Int)

    fun retryRecord()

    fun endSpeech()

    fun stop()

    fun onNextClick()

    fun evaluateSpeech(index: Int, showWave: ((Boolean, Int, Int, Int) -> Unit))
}
