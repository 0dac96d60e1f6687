/*
 * Presenter contract for the single-word page, driven by the fragment's lifecycle and taps.
 */
package com.belvatia.activity.ui.word.learn.single

import com.belvatia.activity.ui.base.Startable

interface LearnSinglePresenter: Startable {
    fun showCurrentWord()
    fun playCurrentWord()
    fun onPlayClicked()
    fun onResume()
    fun onAudioStopped()
    fun stop()
}
