/*
 * Drives the widgets of a follow-read recorder layout: a record button with a spinning buffering
 * icon, two line-wave views, an original-audio icon, a playback control for the recording and a
 * star rating. inflateView must run first, because every other method reads the lateinit view and
 * looks its widgets up again on each call. finishRecording shows and starts the waves,
 * setProgressVisible stops them and spins the record icon, and showScore or cancel return to the
 * start hint with the players shown. setState and setOriAudioState store a code and redraw the
 * matching icon, but record-player codes have no effect until showScore sets playerReady.
 */
package com.belvatia.activity.widget.voicewave.recorder

import android.animation.ObjectAnimator
import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.belvatia.activity.R.id
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.activity.widget.ArithmeticStars
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.wave.SpeakLineWaveView
import com.belvatia.xxb.composition.R
import com.makeramen.roundedimageview.RoundedImageView

class RecordPlayerView : RecorderView {

    /**
     * Stays false until the first showScore. Until then, updateRecordPlayer ignores setState.
     */
    private var playerReady = false
    /**
     * -1 means no state has been set yet. It matches no branch, so nothing changes, and getState
     * returns -1.
     */
    private var recordState = -1
    /**
     * Original-audio code; -1 until setOriAudioState, matching neither the 0 nor the 1 branch.
     */
    private var audioState = -1
    /**
     * Assigned only in inflateView; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var view:View

    /**
     * Rotation animator from setProgressVisible, kept so cancel, finishRecording, showScore and
     * release can cancel it.
     */
    private var animator:ObjectAnimator? = null

    override fun reset() {

    }

    // 0: original audio stopped, 1: original audio playing
    private fun updateAudioPlayer() {
        // Unknown codes leave the icon untouched.
        when (audioState) {
            0 -> {
                val drawable =  view.findViewById<ImageView>(id.oriAudioPlayer).drawable
                // The running animation is stopped and rewound to frame 0 on the current drawable
                // before the static icon replaces it.
                if (drawable is AnimationDrawable) {
                    drawable.stop()
                    drawable.selectDrawable(0)
                }
                 view.findViewById<ImageView>(id.oriAudioPlayer).setImageResource(R.mipmap.ic_audio_play_blue)
            }
            1 -> {
                 view.findViewById<ImageView>(id.oriAudioPlayer).setImageResource(R.drawable.book_follow_read_audio_play_anim)
                // The drawable is read back after setImageResource so that start runs on the newly
                // set animation list.
                val drawable =  view.findViewById<ImageView>(id.oriAudioPlayer).drawable
                if (drawable is AnimationDrawable) {
                    drawable.start()
                }
            }
        }
    }

    // 1: playing, 2: paused, 3: finished
    private fun updateRecordPlayer() {
        if (playerReady.not()) return
        // Codes other than 1, 2 and 3, including -1, change nothing.
        when (recordState) {
            1 -> {
                 view.findViewById<ImageView>(id.record_player_image_iv).setImageResource(R.mipmap.ic_record_play_blue)
            }
            2 -> {
                 view.findViewById<ImageView>(id.record_player_image_iv).setImageResource(R.mipmap.ic_record_pause_blue)
            }
            3 -> {
                // Greys the background and shows the default icon; playerReady stays true, so a
                // later setState(1) still applies, and the next showScore turns the background
                // blue again.
                resetRecordPlayer()
            }
        }
    }

    private fun resetRecordPlayer() {
        val playerBack =  view.findViewById<RoundedImageView>(id.record_player_bg_riv)
        playerBack.setBackgroundColor(ContextCompat.getColor( view.context, R.color.gray_d0))
         view.findViewById<ImageView>(id.record_player_image_iv).setImageResource(
            R.mipmap.ic_word_record_audio_play
        )
    }

    override fun setInteractive(interactive: Boolean) {
        super.setInteractive(interactive)

    }

    /**
     * Unlike setState, this is not gated by playerReady.
     */
    override fun setOriAudioState(state: Int) {
        this.audioState = state
        updateAudioPlayer()
    }

    /**
     * The visible argument is not read: every call stops both waves and swaps in the buffering
     * image, which then rotates.
     */
    override fun setProgressVisible(visible: Boolean) {
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).stop()
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).stop()
        reset()
         view.findViewById<ImageView>(id.record_iv).setImageResource(R.drawable.ic_video_interact_speak_buffering)
        // Only the latest animator is stored, and that is the one the other methods cancel.
        animator = AnimatorHelper.createRotateAnimator( view.findViewById<ImageView>(id.record_iv))
        animator?.start()
    }

    /**
     * Returns to the idle layout with the start hint, but unlike showScore it leaves the player
     * background and playerReady as they are.
     */
    override fun cancel() {
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).stop()
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).stop()
        reset()
        AnimatorHelper.cancelAnimator(animator)
        // Cancelling an ObjectAnimator leaves the view at the angle reached so far, so the
        // rotation is reset by hand.
        view.findViewById<ImageView>(id.record_iv).rotation=0f
         view.findViewById<TextView>(id.record_hint_tv).text =  view.context.resources.getString(
            R.string.click_start_record)
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).visibility=View.GONE
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).visibility=View.GONE
         view.findViewById<ConstraintLayout>(id.record_player_cl).visibility=View.VISIBLE
         view.findViewById<ImageView>(id.oriAudioPlayer).visibility=View.VISIBLE
    }

    override fun setState(state: Int) {
        this.recordState = state
        updateRecordPlayer()
    }

    override fun setPlayerVisibility(visibility: Int) {

    }

    /**
     * The same frame that enableRecord and disableRecord switch on and off.
     */
    override fun getRecordButton(): View {
        return view.findViewById<FrameLayout>(id.record_fl)
    }

    override fun enableRecord() {
         view.findViewById<FrameLayout>(id.record_fl).isEnabled=true
         view.findViewById<ImageView>(id.record_iv).setImageResource(R.drawable.ic_video_interact_speak_mic)
         view.findViewById<FrameLayout>(id.record_fl).setBackgroundResource(R.drawable.bg_video_speak_record_enable)

    }

    override fun onResume() {
        // The container stays disabled until showScore has made the player ready.
        view.findViewById<ConstraintLayout>(id.record_player_cl).isEnabled=playerReady
    }

    override fun getRecordPlayer(): View {
        return  view.findViewById<ConstraintLayout>(id.record_player_cl)
    }

    /**
     * Fires whatever click listener was put on the view from getOriPlayer; with none set, nothing
     * visible happens.
     */
    override fun onPause() {
         view.findViewById<ImageView>(id.oriAudioPlayer).performClick()
    }

    /**
     * Moves to the recording layout: finish hint, both players hidden, waves shown and animated.
     */
    override fun finishRecording() {
         view.findViewById<ImageView>(id.record_iv).setImageResource(R.drawable.ic_video_interact_speak_mic)
        AnimatorHelper.cancelAnimator(animator)
        view.findViewById<ImageView>(id.record_iv).rotation=0f
         view.findViewById<TextView>(id.record_hint_tv).text = view.context.resources.getString(
            R.string.click_finish_record)
         view.findViewById<ImageView>(id.oriAudioPlayer).visibility=View.GONE
         view.findViewById<ConstraintLayout>(id.record_player_cl).visibility=View.GONE
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).visibility=View.VISIBLE
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).visibility=View.VISIBLE
         // The waves are started only after being made visible.
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).start()
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).start()
    }

    override fun getOriPlayer(): View {
        return  view.findViewById<ImageView>(id.oriAudioPlayer)
    }

    override fun setDuration(duration: Long) {

    }

    override fun clickRecord() {
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).stop()
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).stop()
        reset()
    }

    /**
     * Both waves get the same level.
     */
    override fun onVolumeChanged(decibel: Int) {
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).setVolume(decibel)
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).setVolume(decibel)
    }

    /**
     * Stops the spin only; the waves are not stopped here.
     */
    override fun release() {
        AnimatorHelper.cancelAnimator(animator)
       view.findViewById<ImageView>(id.record_iv).rotation=0f
        reset()
    }

    override fun setScore(score: Int) {

    }

    override fun setTimeListener(listener: (currentTime: Long) -> Unit) {

    }

    /**
     * inflate(layout, parent) attaches the layout to parent and returns parent itself, so view is
     * the parent and lookups search its whole subtree.
     */
    override fun inflateView(parent: ViewGroup):View {
        view = LayoutInflater.from(parent.context).inflate(R.layout.layout_book_follow_speak_recorder,parent)
        return view
    }

    override fun setCallback(config: WaveConfig?) {
    }

    /**
     * score is not read. Restores the idle layout and turns the player background blue.
     */
    override fun showScore(score: Int) {
         view.findViewById<SpeakLineWaveView>(id.left_line_wave).stop()
         view.findViewById<SpeakLineWaveView>(id.right_line_wave).stop()
         view.findViewById<ImageView>(id.record_iv).setImageResource(R.drawable.ic_video_interact_speak_mic)
        AnimatorHelper.cancelAnimator(animator)
        view.findViewById<ImageView>(id.record_iv).rotation=0f
         view.findViewById<TextView>(id.record_hint_tv).text =  view.context.resources.getString(
            R.string.click_start_record)
        view.findViewById<ImageView>(id.oriAudioPlayer).visibility=View.VISIBLE
        view.findViewById<ConstraintLayout>(id.record_player_cl).visibility=View.VISIBLE
        view.findViewById<SpeakLineWaveView>(id.right_line_wave).visibility=View.GONE
        view.findViewById<SpeakLineWaveView>(id.left_line_wave).visibility=View.GONE
        val playerBack =  view.findViewById<RoundedImageView>(id.record_player_bg_riv)
        playerBack.setBackgroundColor(ContextCompat.getColor( view.context, R.color.blue_3b_10))
        // Only on the first call: set the play icon, enable the container and mark the player
        // ready, so setState and onResume take effect from then on; later calls keep whatever icon
        // setState last set.
        if (playerReady.not()) {
            playerReady = true
            view.findViewById<ImageView>(id.record_player_image_iv).setImageResource(R.mipmap.ic_record_play_blue)
            view.findViewById<ConstraintLayout>(id.record_player_cl).isEnabled=true
        }
    }

    override fun setStarRating(score: Int) {
        // For example, -1 hides the stars but keeps their space (INVISIBLE), while 3 makes them
        // visible and passes 3 to setLightStars.
        if (score < 0) {
            view.findViewById<ArithmeticStars>(id.star_rating).visibility = View.INVISIBLE
        } else {
            // Visibility is only set when it is not already VISIBLE.
            if (view.findViewById<ArithmeticStars>(id.star_rating).visibility != View.VISIBLE) {
                view.findViewById<ArithmeticStars>(id.star_rating).visibility = View.VISIBLE
            }
            view.findViewById<ArithmeticStars>(id.star_rating).setLightStars(score)
            reset()
        }
    }

    override fun setPlayerFlag(flag: Boolean) {
    }

    override fun disableRecord() {
        view.findViewById<FrameLayout>(id.record_fl).isEnabled=false
       view.findViewById<ImageView>(id.record_iv).setImageResource(R.drawable.ic_video_interact_speak_mic)
        view.findViewById<FrameLayout>(id.record_fl).setBackgroundResource(R.drawable.bg_video_speak_record_disable)
    }

    /**
     * Returns the last code passed to setState, even one that was ignored because the player was
     * not ready yet.
     */
    override fun getState(): Int {
        return this.recordState
    }

    override fun getRippleView(): View? {
        return null
    }
}
