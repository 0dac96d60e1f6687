/*
 * Contract for the speak-along word drill, driven by its view.
 */
package com.belvatia.activity.ui.word.wordstudytool.speak

import com.belvatia.activity.ui.base.Startable

/**
 * Speak presenter
 */
interface SpeakPresenter : Startable {
    fun nextWord()
    fun playAudio()
    fun stopAudio()
    fun playRecording()
    fun finishRecording()

    fun onRecordScored(score: Int)

    fun release()
}
