/*
 * Drives a speaking-practice recorder panel: a record button, a volume wave, a progress bar with a
 * status label, original and recorded audio players, and a star rating. Every method looks up its
 * target child by id under the single view kept by inflateView. The recording cycle runs in steps:
 * finishRecording starts the wave and shrinks the players, setProgressVisible stops the wave and
 * shows progress, and showScore hides progress, passes the score and bounces the players back.
 * cancel restores the idle layout at once, without animation.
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
import android.widget.TextView
import com.belvatia.activity.R
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.player.OriAudioPlayer
import com.belvatia.activity.widget.voicewave.player.RecordAudioPlayer
import com.belvatia.activity.widget.voicewave.wave.SpeakWaveView
import com.belvatia.xxb.composition.R as CompositionR

/**
 * starAnimEnabled is read only once, in inflateView, to set up the star widget's animation.
 */
class SpeakRecorderView2(private val starAnimEnabled: Boolean) : RecorderView {

    /**
     * Set by inflateView. Every other method reads it, so calling any of them before inflation
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var  view: View

    override fun getRecordButton(): View {
        return view.findViewById<ImageView>(R.id.record)
    }

    override fun enableRecord() {
        view.findViewById<ImageView>(R.id.record).isEnabled = true
    }

    override fun getOriPlayer(): View {
        return view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer)
    }

    override fun getRecordPlayer(): View {
        return view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer)
    }

    /**
     * This layout has no ripple view, so callers always get null here.
     */
    override fun getRippleView(): View? {
        return null
    }

    override fun clickRecord() {
        view.findViewById<ImageView>(R.id.record).performClick()
    }

    override fun reset() {

    }

    override fun onVolumeChanged(volume: Int) {
        view.findViewById<SpeakWaveView>(R.id.wave).setVolume(volume)
    }

    /**
     * Pausing is handed to the original-audio player by simulating a tap on it, so the result
     * depends on that player's own click handling and current state.
     */
    override fun onPause() {
        view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer).performClick()
    }

    override fun onResume() {

    }

    /**
     * Release only stops the wave animation; the players are left as they are.
     */
    override fun release() {
        view.findViewById<SpeakWaveView>(R.id.wave).stop()
    }

    override fun setDuration(duration: Long) {

    }

    override fun setCallback(callback: WaveConfig?) {

    }

    override fun setTimeListener(listener: (Long) -> Unit) {

    }

    /**
     * Despite its name, this always shows the progress bar. The flag only picks the status label:
     * true gives the scoring text, false the saving text.
     */
    override fun setProgressVisible(isScoring: Boolean) {
        view.findViewById<SpeakWaveView>(R.id.wave).stop()
        view.findViewById<ProgressBar>(R.id.record_pb).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.clickRecordTv).text = if (isScoring) "正在打分" else "正在保存录音"
    }

    override fun setPlayerFlag(flag: Boolean) {
       view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).setShowScore(flag)
    }

    override fun setPlayerVisibility(visibility: Int) {

    }

    override fun getState(): Int {
        return view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).state
    }

    override fun setOriAudioState(state: Int) {
        view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer).state = state
    }

    /**
     * Scales both players back to full size with a bounce, and shows each player's caption only
     * when its animation ends, so captions never show on a half-grown player.
     */
    private fun showPlayers() {
        view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer).animate().scaleX(1f).scaleY(1f).setInterpolator(BounceInterpolator()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                view.findViewById<TextView>(R.id.oriAudioTv).visibility = View.VISIBLE
            }
        }).start()
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).animate().scaleX(1f).scaleY(1f).setInterpolator(BounceInterpolator()).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                view.findViewById<TextView>(R.id.recordAudioTv).visibility = View.VISIBLE
            }
        }).start()
    }

    /**
     * Ends the scoring step: the progress bar goes, the score reaches the recorded-audio player,
     * the wave stops and the label returns to its tap-to-record text before the players reappear.
     */
    override fun showScore(score: Int) {
        view.findViewById<ProgressBar>(R.id.record_pb).visibility = View.GONE
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).setScore(score)
        view.findViewById<SpeakWaveView>(R.id.wave).stop()
        view.findViewById<TextView>(R.id.clickRecordTv).text = "点击录音"
        showPlayers()
    }

    override fun setScore(score: Int) {
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).setScore(score)
    }

    override fun setState(state: Int) {
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).state = state
    }

    /**
     * Sets the recording-in-progress look: the wave starts, the label changes to the tap-to-stop
     * text, and the players shrink out of the way.
     */
    override fun finishRecording() {
        view.findViewById<SpeakWaveView>(R.id.wave).start()
        view.findViewById<TextView>(R.id.clickRecordTv).text = "点击停止录音"
        view.findViewById<ProgressBar>(R.id.record_pb).visibility = View.GONE
        hidePlayers()
    }

    /**
     * Puts the idle layout back right away by setting scale and visibility directly, so nothing
     * waits on the show and hide animations.
     */
    override fun cancel() {
        view.findViewById<SpeakWaveView>(R.id.wave).stop()
        view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer).apply {
            scaleX = 1f
            scaleY = 1f
            visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.oriAudioTv).visibility = View.VISIBLE
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).apply {
            scaleX = 1f
            scaleY = 1f
            visibility = View.VISIBLE
        }
        view.findViewById<TextView>(R.id.recordAudioTv).visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.clickRecordTv).text = "点击录音"
    }

    /**
     * Shrinks both players to zero scale along a linear curve and hides their captions when the
     * animation starts, so no caption is left beside a vanishing player.
     */
    private fun hidePlayers() {
        view.findViewById<OriAudioPlayer>(R.id.oriAudioPlayer).animate().scaleX(0f).scaleY(0f).setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                view.findViewById<TextView>(R.id.oriAudioTv).visibility = View.GONE
            }
        }).start()
        view.findViewById<RecordAudioPlayer>(R.id.recordAudioPlayer).animate().scaleX(0f).scaleY(0f).setInterpolator(LinearInterpolator()).setListener(object : AnimatorListenerAdapter(){
            override fun onAnimationStart(animation: Animator?) {
                view.findViewById<TextView>(R.id.recordAudioTv).visibility = View.GONE
            }
        }).start()
    }

    override fun inflateView(parent: ViewGroup): View {
        // With a non-null parent, inflate attaches the layout and returns the parent itself, so
        // view is the parent and all id lookups search its whole hierarchy.
        view = LayoutInflater.from(parent.context).inflate(CompositionR.layout.layout_speak_recorder, parent).apply {
            findViewById<ArithmeticStars>(R.id.star_rating).setStarAnimEnable(starAnimEnabled)
        }
        return view
    }

    override fun disableRecord() {
        view.findViewById<ImageView>(R.id.record).isEnabled = false
    }

    /**
     * A negative rating hides the stars, for example -1 gives GONE. Zero or more makes them
     * visible and lights that many stars, so 3 lights three.
     */
    override fun setStarRating(rating: Int) {
        if (rating < 0) {
            view.findViewById<ArithmeticStars>(R.id.star_rating).visibility = View.GONE
        } else {
            if (view.findViewById<ArithmeticStars>(R.id.star_rating).visibility != View.VISIBLE) {
                view.findViewById<ArithmeticStars>(R.id.star_rating).visibility = View.VISIBLE
            }
            view.findViewById<ArithmeticStars>(R.id.star_rating).setLightStars(rating)
        }
    }
}
