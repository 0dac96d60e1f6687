/*
 * Defines the presenter contract for the word choice exercise: lifecycle, audio control and answer
 * reporting.
 */
package com.belvatia.activity.ui.word.exercise.choice

import com.belvatia.activity.ui.base.ResultListener
import com.belvatia.activity.ui.base.Startable

interface WordChoicePresenter : Startable {

  fun playAudio()

  fun pauseAudio()

  fun retry()

  fun stop()

  fun setCallback(callback: ResultListener)

  fun onOptionChecked(option: String, isRightAnswer: Boolean)
}
