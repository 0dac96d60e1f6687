/*
 * Defines the contract a recorder panel implements. inflateView creates the views, and the
 * remaining members toggle the record button, progress, players, score and stars and forward
 * lifecycle and volume events.
 */
package com.belvatia.activity.widget.voicewave.recorder

import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.widget.voicewave.config.WaveConfig

interface RecorderView {

    /**
     * Has an empty default body, so implementers may skip overriding it.
     */
    fun setInteractive(interactive: Boolean) {

    }

    fun release()

    fun setPlayerVisibility(visibility : Int)

    fun inflateView(parent: ViewGroup) : View

    fun setState(state: Int)

    fun getState() : Int

    fun setOriAudioState(state: Int)

    fun cancel()

    /**
     * Nullable because an implementation may have no ripple view.
     */
    fun getRippleView(): View?

    fun setDuration(duration : Long)

    fun setCallback(config: WaveConfig?)

    fun setTimeListener(listener: (Long) -> Unit)

    fun onVolumeChanged(volume: Int)

    fun disableRecord()

    fun enableRecord()

    fun showScore(value: Int)

    fun setScore(value: Int)

    fun finishRecording()

    fun getRecordButton() : View

    fun getRecordPlayer() : View?

    fun getOriPlayer() : View?

    fun clickRecord()

    fun setStarRating(level: Int)

    fun reset()

    fun setProgressVisible(visible: Boolean)

    fun setPlayerFlag(flag: Boolean)

    fun onResume()

    fun onPause()

}
