/*
 * Declares the calls a listening page makes on its presenter: starting and stopping the question
 * flow and audio, submitting answers, advancing and scoring.
 */
package com.belvatia.activity.ui.listening.single

import com.belvatia.activity.ui.base.PageCallback
import com.belvatia.activity.ui.base.Startable

interface ListeningPresenter : Startable {

    fun startQuestions()

    fun setCallback(callback: PageCallback)

    fun stop()

    fun stopPlay()

    fun playStem()

    fun submitAnswer(option: String, isRight: Boolean)

    fun onNextClicked()

    fun showScore()
}
