/*
 * Drives a learn-text recorder panel with a record button, a progress bar, a star rating, a single
 * record player and a wave view fed with volume levels. inflateView must run first. It attaches
 * the layout to the parent and applies the star animation flag, and every other method looks child
 * views up by id from the stored root. The wave view is started by finishRecording and stopped by
 * showScore, setProgressVisible, cancel and release. Meanwhile the record player shrinks out on
 * finishRecording and bounces back with the score on showScore.
 */
package com.belvatia.activity.widget.voicewave.recorder

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import com.belvatia.activity.R.id
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.player.RecordAudioPlayer
import com.belvatia.activity.widget.voicewave.wave.SpeakWaveView
import com.belvatia.xxb.composition.R

/**
 * starAnimEnabled is read only in inflateView and handed to the star rating once per inflation.
 */
class LearnTextRecorderView(private val starAnimEnabled: Boolean) : RecorderView {

    private lateinit var view : View

    /**
     * This layout has no ripple view, so callers of the nullable return must handle null.
     */
    override fun getRippleView(): View? {
        return null
    }

    override fun setPlayerFlag(flag: Boolean) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setShowScore(flag)
    }

    override fun reset() {
    }

    override fun setState(state: Int) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).state = state
    }

    override fun getState(): Int {
        return view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).state
    }

    override fun setOriAudioState(state: Int) {
    }

    override fun setDuration(duration: Long) {

    }

    override fun setCallback(config: WaveConfig?) {

    }

    override fun onPause() {
    }

    override fun setTimeListener(listener: (Long) -> Unit) {

    }

    override fun onResume() {
    }

    /**
     * Hides the progress bar and stars at once and starts the wave view. It then shrinks the
     * record player, which turns GONE only when its animation ends.
     */
    override fun finishRecording() {
        view.findViewById<SpeakWaveView>(id.wave).start()
        view.findViewById<ProgressBar>(id.record_pb).visibility = View.GONE
        view.findViewById<ArithmeticStars>(id.star_rating).visibility = View.GONE

        hidePlayer()
    }

    override fun setScore(value: Int) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setScore(value)
    }

    override fun clickRecord() {
        view.findViewById<ImageView>(id.record).performClick()
    }

    override fun enableRecord() {
        view.findViewById<ImageView>(id.record).isEnabled = true
        view.findViewById<ImageView>(id.record).setImageResource(R.mipmap.ic_course_learn_text_record_enable)
    }

    override fun getRecordPlayer(): View {
        return view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer)
    }

    /**
     * Returns the whole root, since this layout has no separate original-audio player. Anything a
     * caller applies to it affects the entire panel.
     */
    override fun getOriPlayer(): View {
        return view
    }

    override fun getRecordButton(): View {
        return view.findViewById<ImageView>(id.record)
    }

    /**
     * Forwards each volume level to the wave view unchanged.
     */
    override fun onVolumeChanged(volume: Int) {
        view.findViewById<SpeakWaveView>(id.wave).setVolume(volume)
    }

    override fun release() {
        view.findViewById<SpeakWaveView>(id.wave).stop()
    }

    /**
     * Stops the wave and restores full scale but leaves visibility alone. A player made GONE by
     * hidePlayer stays hidden until showPlayer or setPlayerVisibility shows it.
     */
    override fun cancel() {
        view.findViewById<SpeakWaveView>(id.wave).stop()

        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).apply {
            scaleX = 1f
            scaleY = 1f
        }
    }

    /**
     * The wave stops whether visible is true or false, so hiding the progress bar also ends the
     * wave.
     */
    override fun setProgressVisible(visible: Boolean) {
        view.findViewById<SpeakWaveView>(id.wave).stop()
        view.findViewById<ProgressBar>(id.record_pb).visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The score is set before the bounce-in starts. Example: showScore(60) hides the progress bar,
     * passes 60 to the player, stops the wave and grows the player back to full scale.
     */
    override fun showScore(value: Int) {
        view.findViewById<ProgressBar>(id.record_pb).visibility = View.GONE
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setScore(value)
        view.findViewById<SpeakWaveView>(id.wave).stop()

        showPlayer()
    }

    override fun inflateView(parent: ViewGroup) : View{
        view = LayoutInflater.from(parent.context).inflate(R.layout.layout_learn_text_speak_recorder,parent)
        view.findViewById<ArithmeticStars>(id.star_rating).setStarAnimEnable(starAnimEnabled)
        return view
    }

    override fun setPlayerVisibility(visibility: Int) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).visibility = visibility
    }

    override fun disableRecord() {
        view.findViewById<ImageView>(id.record).isEnabled = false
        view.findViewById<ImageView>(id.record).setImageResource(R.mipmap.ic_course_learn_text_record_disable)
    }

    /**
     * Negative levels hide the stars; otherwise the view is shown if needed and level is passed
     * on. Example: -1 hides them, while 3 makes them visible and calls setLightStars(3). No upper
     * bound is checked here.
     */
    override fun setStarRating(level: Int) {
        if (level < 0) {
            view.findViewById<ArithmeticStars>(id.star_rating).visibility = View.GONE
        } else {
            if (view.findViewById<ArithmeticStars>(id.star_rating).visibility != View.VISIBLE) {
                view.findViewById<ArithmeticStars>(id.star_rating).visibility = View.VISIBLE
            }
            view.findViewById<ArithmeticStars>(id.star_rating).setLightStars(level)
        }
    }

    /**
     * GONE is set at the end of the linear shrink so the animation stays visible.
     */
    private fun hidePlayer() {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer)
            .animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(LinearInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).run {
                        visibility = View.GONE
                    }
                }
            })
            .start()
    }

    /**
     * VISIBLE is set as the animation starts so the bounce-in from zero scale can draw.
     */
    private fun showPlayer() {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer)
            .animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(BounceInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).run {
                        visibility = View.VISIBLE
                    }
                }
            })
            .start()
    }
}
