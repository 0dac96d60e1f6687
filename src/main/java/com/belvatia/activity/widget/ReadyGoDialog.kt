/*
 * Shows a non-cancelable dialog that plays a two-image "ready, go" countdown and then closes
 * itself. Each image is set at double size, waits 300 ms, shrinks to normal size, and then bounces
 * between 1 and 1.2 scale. When the bounce ends, the next image starts, or after the last image
 * the listener's onFinish runs and the dialog is dismissed. A sound, loaded into a SoundPool when
 * the dialog is built, plays only as the first image starts, and only if the voice setting is on.
 * setListener returns the dialog, so it can be chained before show().
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.DialogInterface
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.view.LayoutInflater
import android.view.animation.BounceInterpolator
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.store.AppKvStore
import com.belvatia.xxb.composition.R

class ReadyGoDialog(private val mContext: Context) : DialogInterface.OnDismissListener {

    private var soundPool: SoundPool? = null
    /**
     * Stays 0 when no pool was created; otherwise it holds the id that SoundPool.load returned.
     */
    private var soundId: Int = 0

    /**
     * Inflated with no parent; it becomes the window content in show().
     */
    private var container = LayoutInflater.from(mContext).inflate(R.layout.layout_ready_go_dialog, null) as ConstraintLayout
    private val imageView: ImageView? = container.findViewById(R.id.image)

    private val dialog: AlertDialog = AlertDialog.Builder(mContext, R.style.ToolsCountDownDialog).create()

    private var listener: OnFinishListener? = null

    init {
        // Back presses and outside touches cannot stop the sequence, so the dialog closes only at
        // the end of the last image or through dismiss().
        dialog.setCancelable(false)
        dialog.setOnDismissListener(this)
        initSoundPool()
    }

    private fun initSoundPool() {
        // API 21 and up use the builder with media-usage attributes; older devices use the
        // deprecated constructor on the music stream; both allow at most 10 streams.
        soundPool = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val attrBuilder = AudioAttributes.Builder()
            attrBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            attrBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(attrBuilder.build())
                    .build()
        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 100)
        }
        soundId = soundPool?.load(mContext, R.raw.ready_go, 1)?:0
    }

    fun show() {
        dialog.show()
        // Called after dialog.show() so that the container replaces the content the AlertDialog
        // sets up when it is first shown.
        dialog.window?.setContentView(container)
        // The second image is started with -1 as its next id, which makes it the last.
        startAnimation(R.mipmap.ic_ready_go_1, R.mipmap.ic_ready_go_2)
    }

    fun isShowing() = dialog.isShowing

    fun setListener(listener: OnFinishListener): ReadyGoDialog {
        this.listener = listener
        return this
    }

    fun dismiss() {
        dialog.dismiss()
    }

    /**
     * Trace for (ic_ready_go_1, ic_ready_go_2): after 300 ms image 1 zooms from 2 to 1 and
     * bounces; the bounce end calls startAnimation(ic_ready_go_2, -1); that image zooms and
     * bounces; its end calls onFinish and dismiss. Neither animator sets a duration, so each uses
     * the ValueAnimator default of 300 ms.
     */
    private fun startAnimation(resId: Int, nextResId: Int) {

        val bounceAnimator = ValueAnimator.ofFloat(1F, 1.2F)
        bounceAnimator.interpolator = BounceInterpolator()
        bounceAnimator.addUpdateListener {
            with(it.animatedValue as Float) {
                imageView?.scaleX = this
                imageView?.scaleY = this
            }
        }
        bounceAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // The image is cleared so the finished image does not stay visible while the next
                // one waits for its start delay.
                imageView?.setImageDrawable(null)
                if (nextResId != -1) {
                    startAnimation(nextResId, -1)
                } else {
                    // The listener runs before dismissal, while the dialog is still showing.
                    listener?.onFinish()
                    dismiss()
                }
            }
        })

        val animator = ValueAnimator.ofFloat(2F, 1F)
        animator.addUpdateListener {
            with(it.animatedValue as Float) {
                imageView?.scaleX = this
                imageView?.scaleY = this
            }
        }
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                imageView?.setImageResource(resId)
                // The scale is reset to 2 to match the first value of the zoom.
                imageView?.scaleX = 2F
                imageView?.scaleY = 2F
                // The sound plays only for the first image, because only that call has a next id.
                if (nextResId != -1) {
                    playSound(R.raw.ready_go)
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                bounceAnimator.start()
            }
        })
        animator.startDelay = 300
        animator.start()
    }

    private fun playSound(soundResId: Int) {
        // No sound plays when the stored voice setting is off or when no pool exists.
        if (!AppKvStore.isVoiceOn()) return
        val soundPool = soundPool ?: return
        // Only ready_go is mapped to the loaded sound; any other id plays nothing.
        when (soundResId) {
            R.raw.ready_go -> soundPool.play(soundId, 1F, 1F, 1, 0, 1F)
        }

    }

    override fun onDismiss(dialog: DialogInterface) {
    }

    /**
     * Called once, after the last image's bounce ends and before the dialog is dismissed.
     */
    interface OnFinishListener {
        fun onFinish()
    }
}
