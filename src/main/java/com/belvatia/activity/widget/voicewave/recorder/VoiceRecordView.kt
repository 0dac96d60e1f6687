/*
 * Drives a recorder layout made of a record button, a mic icon, two line waves and a countdown
 * view in response to recorder calls. An optional WaveConfig supplies drawable ids through its
 * getters, converted with toInt, and these replace the default mic, buffering and background
 * drawables. inflateView must run before anything else, because every other method reads the
 * lateinit view it assigns. setProgressVisible starts a rotate animator that cancel, release and
 * showScore stop, resetting the icon rotation to zero. Several hooks are empty or return null or
 * zero.
 */
package com.belvatia.activity.widget.voicewave.recorder

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_video_speak_recorder.view.*

open class VoiceRecordView : RecorderView {

    // Null until setCallback receives a config; while null, each image falls back to its default
    // drawable and backgrounds are left unchanged.
    private var style: WaveConfig? = null

    // Set by setProgressVisible so that later calls can cancel the spin; null before that first
    // call.
    private var animator: ObjectAnimator? = null

    // When a root is passed, inflate attaches the layout to parent and returns parent, so view is
    // the parent and the synthetic lookups search below it.
    override fun inflateView(parent: ViewGroup): View = LayoutInflater.from(parent.context).inflate(R.layout.layout_video_speak_recorder, parent).also {
        view = it
    }

    override fun setCallback(config: WaveConfig?) {
        style = config
    }

    override fun setPlayerFlag(play: Boolean) {
    }

    override fun setInteractive(interactive: Boolean) {
        // INVISIBLE keeps the countdown's layout space; the interactive branch calls cancel on it
        // before showing it.
        view.count_down_view.visibility = if (interactive) {
            view.count_down_view.cancel();
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    override fun setTimeListener(listener: (Long) -> Unit) {
        style?.let {
            // Progress colours come from getLabel and getDescription and are applied only when a
            // config exists.
            view.count_down_view.setProgressColor(it.getLabel(), it.getDescription())
        }
        view.count_down_view.listener = listener
    }

    override fun setState(state: Int) {
    }

    override fun setScore(score: Int) {
    }

    override fun setOriAudioState(state: Int) {
    }

    override fun setStarRating(star: Int) {
    }

    override fun setPlayerVisibility(visibility: Int) {
        view.right_line_wave.visibility = visibility
        view.left_line_wave.visibility = visibility
    }

    override fun getRecordButton(): View = view.record_fl

    override fun getRippleView(): View? = null

    override fun onResume() {
    }

    override fun onPause() {
    }

    // The visible flag is ignored: each call stops the waves, hides the countdown, shows the
    // buffering icon and starts it spinning.
    override fun setProgressVisible(visible: Boolean) {
        view.left_line_wave.stop()
        view.right_line_wave.stop()
        view.count_down_view.pause()
        view.count_down_view.visibility = View.INVISIBLE
        view.record_iv.setImageResource(style?.getDefaultScore()?.toInt() ?: R.drawable.ic_video_interact_speak_buffering)
        animator = AnimatorHelper.createRotateAnimator(view.record_iv).apply { start() }
    }

    override fun getOriPlayer(): View? = null

    override fun getRecordPlayer(): View? = null

    override fun finishRecording() {
        view.record_iv.setImageResource(style?.getMidThreshold()?.toInt() ?: R.drawable.ic_video_interact_speak_mic)
        view.left_line_wave.start()
        view.right_line_wave.start()
    }

    override fun cancel() {
        view.left_line_wave.stop()
        view.right_line_wave.stop()
        view.count_down_view.pause()
        view.count_down_view.visibility = View.INVISIBLE
        AnimatorHelper.cancelAnimator(animator)
        view.record_iv.rotation = 0f
    }

    override fun release() {
        AnimatorHelper.cancelAnimator(animator)
        view.record_iv.rotation = 0f
        view.count_down_view.pause()
    }

    override fun getState(): Int = 0

    override fun showScore(score: Int) {
        view.left_line_wave.stop()
        view.right_line_wave.stop()
        // The score is unused; this restores the mic icon and undoes the spin from
        // setProgressVisible.
        view.record_iv.setImageResource(style?.getMidThreshold()?.toInt() ?: R.drawable.ic_video_interact_speak_mic)
        AnimatorHelper.cancelAnimator(animator)
        view.record_iv.rotation = 0f
    }

    override fun disableRecord() {
        view.record_fl.isEnabled = false
        view.record_iv.setImageResource(style?.getLowThreshold()?.toInt() ?: R.drawable.ic_video_interact_speak_mic)
        // The button's background is replaced only when the config provides an id.
        style?.getMaxScore()?.toInt()?.let {
            view.record_fl.setBackgroundResource(it)
        }
    }

    override fun enableRecord() {
        view.record_fl.isEnabled = true
        view.record_iv.setImageResource(style?.getMidThreshold()?.toInt() ?: R.drawable.ic_video_interact_speak_mic)
        style?.getHighThreshold()?.toInt()?.let {
            view.record_fl.setBackgroundResource(it)
        }
    }

    override fun reset() {
        view.count_down_view.pause()
        view.count_down_view.visibility = View.INVISIBLE
    }

    override fun clickRecord() {
        view.left_line_wave.stop()
        view.right_line_wave.stop()
        view.count_down_view.pause()
        view.count_down_view.visibility = View.INVISIBLE
    }

    // The countdown is shown before its duration is set.
    override fun setDuration(duration: Long) {
        view.count_down_view.visibility = View.VISIBLE
        view.count_down_view.setDuration(duration)
    }

    override fun onVolumeChanged(volume: Int) {
        // quiet input still shows a minimal wave
        if (volume <= 10) {
            // Any volume up to 10, including negatives, is raised to 10, so 3 becomes 10 while 11
            // passes through.
            view.left_line_wave.setVolume(10)
            view.right_line_wave.setVolume(10)
        } else {
            view.left_line_wave.setVolume(volume)
            view.right_line_wave.setVolume(volume)
        }
    }

    // Reading this before inflateView throws UninitializedPropertyAccessException.
    private lateinit var view: View
}
