/*
 * Drives the visuals of a follow-read recording control: a record button inside a frame, a line
 * wave on each side of it, and a round countdown, all taken from one inflated layout. The
 * RecorderView callbacks move it between looks. setDuration shows the countdown, finishRecording
 * shows and starts the waves with the mic icon, and setProgressVisible swaps in a spinning
 * buffering icon. cancel, clickRecord, reset and showScore each hide or stop parts of that.
 * inflateView must run before any other method, since they all read the lateinit view. The
 * animator field links setProgressVisible to the methods that cancel the spin.
 */
package com.belvatia.activity.widget.voicewave.recorder

import android.animation.ObjectAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.belvatia.activity.R
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.wave.SpeakLineWaveView
import com.belvatia.activity.widget.voicewave.widget.RoundCountDownView
import com.belvatia.xxb.composition.R as CompositionR

/**
 * Describe：跟读录音控件
 */
class SpeakRecorderView : RecorderView {

    /**
     * Rotation animator for the buffering icon, set by setProgressVisible. cancel,
     * finishRecording, showScore and release cancel it and then zero the icon's rotation, so the
     * icon is not left tilted.
     */
    private var animator: ObjectAnimator? = null

    /**
     * Set only by inflateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var view: View

    override fun setPlayerVisibility(visibility: Int) {

    }

    override fun getRecordPlayer(): View? = null

    override fun getOriPlayer(): View? = null

    override fun setOriAudioState(state: Int) {

    }

    /**
     * The visible flag is not read. Each call hides and stops both waves, pauses and clears the
     * countdown, then spins the buffering image.
     */
    override fun setProgressVisible(visible: Boolean) {
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).stop()
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).stop()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).pause()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).resetProgress()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).visibility = View.INVISIBLE
        view.findViewById<ImageView>(R.id.record_iv).setImageResource(CompositionR.drawable.ic_video_interact_speak_buffering)
        // The new animator is stored so the later cancel calls can stop this spin.
        animator = AnimatorHelper.createRotateAnimator(view.findViewById<ImageView>(R.id.record_iv))
        animator?.start()
    }

    override fun setPlayerFlag(flag: Boolean) {

    }

    override fun cancel() {
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).stop()
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).stop()
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).visibility = View.GONE
        view.findViewById<RoundCountDownView>(R.id.count_down_view).pause()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).resetProgress()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).visibility = View.INVISIBLE
        AnimatorHelper.cancelAnimator(animator)
        // Cancelling the animator keeps the icon at whatever angle it reached, so the rotation is
        // reset by hand.
        view.findViewById<ImageView>(R.id.record_iv).rotation = 0f
    }

    override fun getState(): Int {
        // This recorder keeps no second state, so this is always 0 and setState does nothing.
        return 0
    }

    /**
     * Returns the icon to the mic image and shows and starts both waves, ending any buffering
     * spin.
     */
    override fun finishRecording() {
        view.findViewById<ImageView>(R.id.record_iv).setImageResource(CompositionR.drawable.ic_video_interact_speak_mic)
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).visibility = View.VISIBLE
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).visibility = View.VISIBLE
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).start()
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).start()
        AnimatorHelper.cancelAnimator(animator)
        view.findViewById<ImageView>(R.id.record_iv).rotation = 0f
    }

    override fun getRecordButton(): View {
        // Returns the frame, not the image. enableRecord and disableRecord toggle this same
        // frame's enabled flag.
        return view.findViewById<FrameLayout>(R.id.record_fl)
    }

    override fun enableRecord() {
        view.findViewById<FrameLayout>(R.id.record_fl).isEnabled = true
        view.findViewById<ImageView>(R.id.record_iv).setImageResource(CompositionR.drawable.ic_video_interact_speak_mic)
    }

    override fun clickRecord() {
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).stop()
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).stop()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).pause()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).resetProgress()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).visibility = View.INVISIBLE
    }

    override fun setStarRating(rating: Int) {
    }

    /**
     * Example: a volume of 3, or any negative value, gives both waves 10; a volume of 40 passes
     * through as 40.
     */
    override fun onVolumeChanged(volume: Int) {
        // Keep a minimum amplitude so the wave never goes flat
        if (volume <= 10) {
            view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).setVolume(10)
            view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).setVolume(10)
        } else {
            view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).setVolume(volume)
            view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).setVolume(volume)
        }
    }

    override fun setCallback(config: WaveConfig?) {
    }

    /**
     * Stops the spin and pauses the countdown; the waves and the icon image are left as they are.
     */
    override fun release() {
        AnimatorHelper.cancelAnimator(animator)
        view.findViewById<ImageView>(R.id.record_iv).rotation = 0f
        view.findViewById<RoundCountDownView>(R.id.count_down_view).pause()
    }

    override fun inflateView(parent: ViewGroup): View {
        // When a root is given, inflate attaches the layout to the parent and returns the parent
        // itself. The stored view is therefore the parent, and every findViewById here searches
        // the whole parent.
        val view = LayoutInflater.from(parent.context).inflate(CompositionR.layout.layout_course_word_speak_recorder, parent)
        this.view = view
        return this.view
    }

    override fun onResume() {
    }

    override fun onPause() {
    }

    override fun setScore(score: Int) {
    }

    /**
     * The score is not shown. The call only stops and hides the waves and restores the plain mic
     * icon.
     */
    override fun showScore(score: Int) {
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).visibility = View.GONE
        view.findViewById<SpeakLineWaveView>(R.id.left_line_wave).stop()
        view.findViewById<SpeakLineWaveView>(R.id.right_line_wave).stop()
        view.findViewById<ImageView>(R.id.record_iv).setImageResource(CompositionR.drawable.ic_video_interact_speak_mic)
        AnimatorHelper.cancelAnimator(animator)
        view.findViewById<ImageView>(R.id.record_iv).rotation = 0f
    }

    override fun getRippleView(): View? {
        return null
    }

    override fun setState(state: Int) {
    }

    override fun disableRecord() {
        view.findViewById<FrameLayout>(R.id.record_fl).isEnabled = false
        view.findViewById<ImageView>(R.id.record_iv).setImageResource(CompositionR.drawable.ic_video_interact_speak_mic)
    }

    override fun setTimeListener(listener: (time: Long) -> Unit) {
        // The countdown view holds the listener. pause and resetProgress are the only countdown
        // calls made elsewhere in this class, and none of them replace the listener.
        view.findViewById<RoundCountDownView>(R.id.count_down_view).listener = listener
    }

    /**
     * This is the only method that makes the countdown visible. The other methods set it
     * INVISIBLE, which keeps its layout space, while the waves use GONE.
     */
    override fun setDuration(duration: Long) {
        view.findViewById<RoundCountDownView>(R.id.count_down_view).visibility = View.VISIBLE
        view.findViewById<RoundCountDownView>(R.id.count_down_view).setDuration(duration)
    }

    /**
     * Only the countdown is reset; the waves, the icon and the animator keep their current state.
     */
    override fun reset() {
        view.findViewById<RoundCountDownView>(R.id.count_down_view).pause()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).resetProgress()
        view.findViewById<RoundCountDownView>(R.id.count_down_view).visibility = View.INVISIBLE
    }
}
