/*
 * A play/pause toggle whose state lives in the playing flag. A tap swaps the icon first and then
 * calls onPause or onPlay on PlayStateListener. Hosts call showPlayIcon or showPauseIcon to match
 * the icon to real playback. Both of these also clear clickDisabled and reset the rotation.
 */
package com.belvatia.activity.widget

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.belvatia.activity.utils.AnimatorHelper
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_audio_player_play_btn.view.*

class AudioPlayButton(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var animator: ObjectAnimator?= null
    private var playing = false

    // While this is true, taps are ignored entirely; both show methods set it back to false.
    private var clickDisabled = false

    var playStateChangedListener: PlayStateListener?= null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_audio_player_play_btn, this)
        icon.setOnClickListener {
            if (clickDisabled) {
                return@setOnClickListener
            }
            // The icon switches before the listener runs, so a listener that calls a show method
            // itself has the final say.
            if (playing) {
                showPlayIcon()
                playStateChangedListener?.onPause()
            } else {
                showPauseIcon()
                playStateChangedListener?.onPlay()
            }
        }
    }

    private fun stopRotation() {
        animator?.cancel()
        // Rotation is zeroed so the icon is upright whatever angle a cancelled animation left
        // behind.
        icon.rotation = 0F
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The animator is cancelled on detach so it does not keep running against a removed view.
        AnimatorHelper.cancelAnimator(animator)
    }

    fun showPlayIcon() {
        playing = false
        clickDisabled = false
        icon.setImageResource(R.mipmap.ic_audio_player_play)
        stopRotation()
    }

    fun showPauseIcon() {
        playing = true
        clickDisabled = false
        icon.setImageResource(R.mipmap.ic_audio_player_pause)
        stopRotation()
    }

    interface PlayStateListener {

        fun onPlay()

        fun onPause()

    }

}
