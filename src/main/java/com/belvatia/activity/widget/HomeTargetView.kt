/*
 * Shows a daily study-goal card that switches between three panels: a progress bar, a red packet
 * and a done view. Callers drive it through setStatus and the maxProgress and totalTime setters.
 * Every state change goes through the state setter into transition, which picks the panel.
 * Reaching the goal scales the progress panel down to zero, then pops the red packet with a
 * bounce, then starts an endless shake loop, each step started from the previous animator's end
 * callback. The animators are built lazily, kept in fields, and torn down by cancelAnimators when
 * the done panel shows or the view is detached.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.BounceInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.R

class HomeTargetView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private var progressColor = Color.parseColor("#FF7C64")
    private var defaultDuration = 600L
    /**
     * Last progress passed to setStatus. Its setter shows value / 60 truncated, with the digits
     * colored: 125 gives "2", spanned from index 4 to 5, right after the four-character prefix.
     */
    private var curProgress: Long = 0
        set(value) {
            field = value
            "${value / 60}".also {
                val todayTime = SpannableString("今日学习${it}分钟")
                val color = ForegroundColorSpan(progressColor)
                todayTime.setSpan(color, 4, (4 + it.length), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.todayTime).text = todayTime
            }
        }
    /**
     * The goal that setStatus compares against. The initial 600 never reaches the bar or the
     * label, because a property initializer skips the custom setter.
     */
    var maxProgress = 600L
        set(value) {
            field = value
            findViewById<LinearProgressView>(R.id.linearPb).maxProgress = value
            findViewById<TextView>(R.id.targetTime).text = "目标${value/60}分钟"
        }
    var redPacketClickListener: RedPacketClickListener? = null
    /**
     * The setter calls transition while field still holds the old value, so transition knows the
     * previous state. Assigning the same value again re-runs it.
     */
    var state: Int = 0
        set(value) {
            transition(field, value)
            field = value
        }
    var totalTime: Long = 0
        set(value) {
            field = value
            findViewById<TextView>(R.id.time).text = "${value / 60}"
        }
    private var progressAnimator: ValueAnimator? = null
    private var redPacketAnimator: ValueAnimator? = null
    private var shakeAnimator: ValueAnimator? = null
    private var completed = false


    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeTargetView)
        // Index 0 of the HomeTargetView styleable, 800 when absent; it becomes the bar's animation
        // duration below.
        val goalDuration = typedArray.getInteger(0, 800)
        typedArray.recycle()
        LayoutInflater.from(context).inflate(com.belvatia.xxb.composition.R.layout.layout_home_target_view, this)
        // Must come after the inflate, because transition finds the panels with findViewById. It
        // runs transition(0, 0), which shows only the progress panel.
        state = 0
        findViewById<LinearProgressView>(R.id.linearPb).duration = goalDuration.toLong()
        // When the bar finishes while in state 0, this calls transition(0, 1) directly, so the
        // panels change but state stays 0.
        findViewById<LinearProgressView>(R.id.linearPb).progressCallback = (object : LinearProgressView.ProgressCallback {
            override fun onComplete() {
                if (state != 0) return
                if (completed.not()) {
                    transition(0, 1)
                }
            }
        })
        findViewById<ImageView>(R.id.ivProgressRedPacket).setOnClickListener(LearnTipClickListener(context))
        findViewById<ConstraintLayout>(R.id.llProgress).setOnClickListener {
            redPacketClickListener?.let {
                it.onProgressClicked()
            }
        }
        findViewById<ConstraintLayout>(R.id.llRedPacket).setOnClickListener {
            redPacketClickListener?.let {
                it.onRedPacketClicked()
            }
        }
        findViewById<ConstraintLayout>(R.id.llDone).setOnClickListener {
            redPacketClickListener?.let {
                it.onProgressClicked()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimators()
    }

    /**
     * Chooses the state from the new progress and the previous curProgress, which is only updated
     * at the end. Example with maxProgress 600 and an unfinished task: a first call with 700 sees
     * curProgress 0, so it sets state 0 and lets the bar run to 700, and the bar's completion then
     * collapses it. A second call with 700 sees curProgress 700 and goes straight to state 1.
     */
    fun setStatus(progress: Long, isTaskCompleted: Boolean) {
        when {
            progress == 0L -> {
                state = 0
                findViewById<LinearProgressView>(R.id.linearPb).setProgress(0L)
            }
            progress >= maxProgress -> {
                if (isTaskCompleted) {
                    state = 2
                } else if (curProgress >= maxProgress) {
                    state = 1
                } else {
                    state = 0
                    findViewById<LinearProgressView>(R.id.linearPb).setProgress(progress)
                }
            }
            else -> {
                state = 0
                findViewById<LinearProgressView>(R.id.linearPb).setProgress(progress)
            }
        }
        curProgress = progress
    }

    /**
     * Returns at once if already in state 1, so the collapse and pop are not replayed. Below the
     * goal, the progress panel stays.
     */
    private fun handleProgressState(preState: Int) {
        if (preState == 1) return
        if (curProgress < maxProgress) {
            showProgressView(preState)
        } else {
            hideDoneAndCollapse()
        }
    }

    /**
     * Returns while a collapse is running. The animator is created once, with the default
     * duration, and reused until cancelAnimators clears it.
     */
    private fun collapseProgress() {
        progressAnimator?.let {
            if (it.isRunning) return
        }
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofFloat(1f, 0f)
            progressAnimator?.addUpdateListener {
                val progress = it.animatedValue as Float
                findViewById<ConstraintLayout>(R.id.llProgress).scaleX = progress
                findViewById<ConstraintLayout>(R.id.llProgress).scaleY = progress
            }
            progressAnimator?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<ConstraintLayout>(R.id.llProgress).visibility = View.GONE
                    popRedPacket()
                }
            })
        }
        progressAnimator?.start()
    }

    private fun hideDoneAndCollapse() {
        findViewById<ConstraintLayout>(R.id.llDone).visibility = View.GONE
        collapseProgress()
    }

    /**
     * Cancels first so that a pending collapse or pop cannot bring the red packet back over the
     * done panel.
     */
    private fun showDone(preState: Int) {
        cancelAnimators()
        findViewById<ConstraintLayout>(R.id.llDone).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.llProgress).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.llRedPacket).visibility = View.GONE
    }

    /**
     * Restores full scale, because collapseProgress leaves the panel at scale 0.
     */
    private fun showProgressView(preState: Int) {
        findViewById<ConstraintLayout>(R.id.llProgress).scaleX = 1f
        findViewById<ConstraintLayout>(R.id.llProgress).scaleY = 1f
        findViewById<ConstraintLayout>(R.id.llProgress).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.llRedPacket).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.llDone).visibility = View.GONE
    }

    // 0: progress, 1: red packet, 2: done
    private fun transition(preState: Int, newState: Int) = when (newState) {
        0 -> showProgressView(preState)
        1 -> handleProgressState(preState)
        2 -> showDone(preState)
        else -> {

        }
    }


    /**
     * Cancelling a running pop also fires its end callback, which starts the shake, before the pop
     * restarts from scale 0.
     */
    private fun popRedPacket() {
        redPacketAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        if (redPacketAnimator == null) {
            redPacketAnimator = ValueAnimator.ofFloat(0f, 1f)
            redPacketAnimator!!.duration = 500L
            redPacketAnimator!!.interpolator = BounceInterpolator()
            redPacketAnimator!!.addUpdateListener {
                val progress = it.animatedValue as Float
                findViewById<ConstraintLayout>(R.id.llRedPacket).apply {
                    scaleX = progress
                    scaleY = progress
                }
            }
            redPacketAnimator!!.addListener(object : AnimatorListenerAdapter() {
                // Shown at scale 0 only once the animation starts, so the panel never flashes at
                // full size.
                override fun onAnimationStart(animation: Animator?) {
                    findViewById<ConstraintLayout>(R.id.llRedPacket).apply {
                        visibility = View.VISIBLE
                        scaleX = 0f
                        scaleY = 0f
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    startShake()
                }
            })
        }
        redPacketAnimator?.start()
    }

    /**
     * Listeners are removed before cancel because cancel also fires onAnimationEnd, which would
     * otherwise chain into popRedPacket, startShake or a shake restart. The fields are nulled so
     * that the next use builds fresh animators.
     */
    private fun cancelAnimators() {
        redPacketAnimator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        redPacketAnimator = null
        progressAnimator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        progressAnimator = null
        shakeAnimator?.let {
            it.removeAllUpdateListeners()
            it.removeAllListeners()
            it.cancel()
        }
        shakeAnimator = null
    }

    /**
     * Swings the red packet image between -30 and 30 degrees. After a 1000 ms delay, four
     * reversing 100 ms passes (repeatCount 3) go -1, 1, -1, 1, -1. The end callback then resets
     * rotation to 0 and restarts, giving a burst about every 1.4 s until cancelAnimators runs.
     */
    private fun startShake() {
        shakeAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        if (shakeAnimator == null) {
            shakeAnimator = ValueAnimator.ofFloat(-1f, 1f)
            shakeAnimator?.apply {
                duration = 100L
                interpolator = LinearInterpolator()
                repeatCount = 3
                repeatMode = ValueAnimator.REVERSE
                startDelay = 1000L
                addUpdateListener {
                    val radio = it.animatedValue as Float
                    val rotate = radio * 30
                    findViewById<ImageView>(R.id.redPacket).apply {
                        // The pivot is set on every frame from the current size, so the rotation
                        // stays centred on the image.
                        pivotX = (findViewById<ImageView>(R.id.redPacket).width / 2).toFloat()
                        pivotY = (findViewById<ImageView>(R.id.redPacket).height / 2).toFloat()
                        rotation = rotate
                    }
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<ImageView>(R.id.redPacket).apply {
                            pivotX = (findViewById<ImageView>(R.id.redPacket).width / 2).toFloat()
                            pivotY = (findViewById<ImageView>(R.id.redPacket).height / 2).toFloat()
                            rotation = 0f
                        }
                        // keep shaking: restart after each round
                        animation?.start()
                    }
                })
            }
        }
        shakeAnimator?.start()
    }

    /**
     * onProgressClicked comes from the progress and done panels; onRedPacketClicked comes from the
     * red packet panel.
     */
    interface RedPacketClickListener {
        fun onProgressClicked()
        fun onRedPacketClicked()
    }

    companion object
}
