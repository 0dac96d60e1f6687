/*
 * Drives a recorder panel holding a record button, a progress bar, a ripple view and two audio
 * players, one for original audio and one for the recording. inflateView must run first: it
 * attaches the layout to the parent and keeps the result, and every other method looks its child
 * views up by id from that stored view on each call. Recording state lives in the record player
 * itself, so setState and getState round-trip through it. finishRecording shrinks both players out
 * of sight, showScore grows them back with a score, and cancel snaps them back at once.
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
import com.belvatia.activity.widget.XXBRippleView
import com.belvatia.activity.widget.voicewave.config.WaveConfig
import com.belvatia.activity.widget.voicewave.player.OriAudioPlayer
import com.belvatia.activity.widget.voicewave.player.RecordAudioPlayer
import com.belvatia.xxb.composition.R

class DialogRecorderView : RecorderView {

    /**
     * Set only by inflateView. Reading it earlier throws UninitializedPropertyAccessException,
     * which makes inflateView a precondition for every other member.
     */
    private lateinit var view : View

    override fun getRippleView(): View? {
        return view.findViewById<XXBRippleView>(id.ripple_view)
    }

    override fun setScore(value: Int) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setScore(value)
    }

    /**
     * Sets scale and visibility directly with no animation. After finishRecording has hidden the
     * players, they reappear at full size at once instead of through showPlayers.
     */
    override fun cancel() {
        view.findViewById<OriAudioPlayer>(id.oriAudioPlayer).apply {
            scaleX = 1f
            scaleY = 1f
            visibility = View.VISIBLE
        }

        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).apply {
            scaleX = 1f
            scaleY = 1f
            visibility = View.VISIBLE
        }
    }

    /**
     * State is kept on the record player. getState reads the same property back, so no copy is
     * held here.
     */
    override fun setState(state: Int) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).state = state
    }

    /**
     * The progress bar disappears immediately. The players shrink over the animation and turn GONE
     * only when it ends.
     */
    override fun finishRecording() {
        view.findViewById<ProgressBar>(id.record_pb).visibility = View.GONE
        hidePlayers()
    }

    override fun getRecordButton(): View {
        return view.findViewById<ImageView>(id.record)
    }

    /**
     * Enabled state and icon change together, and disableRecord is the mirror. Keep the two icon
     * resources paired if either changes.
     */
    override fun enableRecord() {
        view.findViewById<ImageView>(id.record).isEnabled = true
        view.findViewById<ImageView>(id.record).setImageResource(R.mipmap.ic_course_learn_text_record_enable)
    }

    override fun getRecordPlayer(): View {
        return view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer)
    }

    override fun getOriPlayer(): View {
        return view.findViewById<OriAudioPlayer>(id.oriAudioPlayer)
    }

    /**
     * Triggers the click listener set on the record button, as a tap would.
     */
    override fun clickRecord() {
        view.findViewById<ImageView>(id.record).performClick()
    }

    override fun setOriAudioState(state: Int) {
        view.findViewById<OriAudioPlayer>(id.oriAudioPlayer).state = state
    }

    override fun setProgressVisible(visible: Boolean) {
        view.findViewById<ProgressBar>(id.record_pb).visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getState(): Int {
        return view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).state
    }

    /**
     * Does nothing here. Player visibility in this panel changes only through cancel,
     * finishRecording and showScore.
     */
    override fun setPlayerVisibility(visibility: Int) {

    }

    /**
     * Order matters: the score is already on the record player when it starts to appear. Example:
     * showScore(80) hides the progress bar, passes 80 to the record player and starts the
     * bounce-in of both players.
     */
    override fun showScore(value: Int) {
        view.findViewById<ProgressBar>(id.record_pb).visibility = View.GONE
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setScore(value)
        showPlayers()
    }

    /**
     * Passing parent as root attaches the layout to it. The returned view is therefore parent
     * itself, and later lookups search parent's whole subtree.
     */
    override fun inflateView(parent: ViewGroup) : View{
        view = LayoutInflater.from(parent.context).inflate(R.layout.layout_dialog_speak_recorder,parent)
        return view
    }

    override fun setPlayerFlag(flag: Boolean) {
        view.findViewById<RecordAudioPlayer>(id.recordAudioPlayer).setShowScore(flag)
    }

    override fun disableRecord() {
        view.findViewById<ImageView>(id.record).isEnabled = false
        view.findViewById<ImageView>(id.record).setImageResource(R.mipmap.ic_course_learn_text_record_disable)
    }

    override fun setStarRating(level: Int) {

    }

    override fun setDuration(duration: Long) {
    }

    override fun setCallback(config: WaveConfig?) {
    }

    override fun setTimeListener(listener: (Long) -> Unit) {
    }

    override fun onVolumeChanged(volume: Int) {
    }

    override fun reset() {
    }

    override fun release() {
    }

    /**
     * Shrinks both players to zero scale with a linear animation. GONE is applied in
     * onAnimationEnd rather than up front, so the shrink stays visible and the freed space
     * collapses only afterwards.
     */
    private fun hidePlayers() {
        view.findViewById<OriAudioPlayer>(id.oriAudioPlayer)
            .animate()
            .scaleX(0f)
            .scaleY(0f)
            .setInterpolator(LinearInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    view.findViewById<OriAudioPlayer>(id.oriAudioPlayer).run {
                        visibility = View.GONE
                    }
                }
            })
            .start()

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
     * Reverse of hidePlayers. VISIBLE is set in onAnimationStart because a GONE view would not
     * draw the growth, and the bounce interpolator settles the players at full scale with a
     * bounce.
     */
    private fun showPlayers() {
        view.findViewById<OriAudioPlayer>(id.oriAudioPlayer)
            .animate()
            .scaleX(1f)
            .scaleY(1f)
            .setInterpolator(BounceInterpolator())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    view.findViewById<OriAudioPlayer>(id.oriAudioPlayer).run {
                        visibility = View.VISIBLE
                    }
                }
            })
            .start()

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

    override fun onResume() {
    }

    override fun onPause() {
    }
}
