/*
 * Commands the speaking fragment sends its presenter; onSpeechComplete reports back a completion
 * flag, score, sound id and image resource, in that order.
 */
package com.belvatia.activity.ui.speaking.single

import com.belvatia.activity.ui.base.ItemCallback
import com.belvatia.activity.ui.base.Startable

interface SpeakingSinglePresenter : Startable {

	fun onFirstAppear()

	fun submitAnswer()

	fun onSpeechComplete(score: Int, callback: (Boolean, Int, Int, Int) -> Unit)

	fun submitScore(score: Int)

	fun attachCallback(callback: ItemCallback)

	fun onRecordStart()

	fun onRecordStop()

	fun pause()

	fun playAudio()

	fun restart()

	fun stop()
}
