/*
 * Inflates a hand guide layout and runs a repeating nudge animation. After a delay, the whole view
 * moves diagonally toward the top-left three times. The hand child is shown while the animation
 * plays and hidden when it ends, and the end callback schedules the next run. Scheduling and
 * cancelling share a single pending Runnable and a single AnimatorSet.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.constraintlayout.widget.ConstraintLayout

import com.belvatia.xxb.composition.R
import com.belvatia.activity.R as ActivityR

class HandIntervalGuideView(context: Context, attributeSet: AttributeSet) : ConstraintLayout(context, attributeSet) {

    private var intervalMillis = 3000L
    private var pendingRestartRunnable: Runnable? = null
    private var guideAnimatorSet: AnimatorSet = AnimatorSet()

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_hand_interval, this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(pendingRestartRunnable)
        cancelGuideAnimation()
    }

    /**
     * Removes any pending run before posting a new one, so repeated calls leave only one scheduled
     * restart.
     */
    fun setIntervalTimerAndStarAnim(millis: Long = 3000L) {
        intervalMillis = millis
        removeCallbacks(pendingRestartRunnable)
        pendingRestartRunnable = Runnable {
            playGuideAnimation()
        }
        postDelayed(pendingRestartRunnable, intervalMillis)
    }

    private fun playGuideAnimation() {
        // Skips a new run while one is still playing, so only one animation loop is active.
        if (guideAnimatorSet.isRunning) {
            return
        }

        guideAnimatorSet = AnimatorSet()
        // Seven keyframes in pixels over 4000 ms, so each move between 0 and -30 takes about 667
        // ms.
        val translationXAnimator: ObjectAnimator = ObjectAnimator.ofFloat(this, "translationX", 0f, -30f, 0f, -30f, 0f, -30f, 0f)
        val translationYAnimator: ObjectAnimator = ObjectAnimator.ofFloat(this, "translationY", 0f, -30f, 0f, -30f, 0f, -30f, 0f)

        with(guideAnimatorSet) {
            duration = 4 * 1000
            interpolator = LinearInterpolator()
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {
                    (getCachedView(ActivityR.id.ask_guide_hand_cl) as ConstraintLayout).visibility = View.GONE
                    // Rescheduling here makes the wait-then-animate cycle repeat until
                    // cancelGuideAnimation runs or the view is detached.
                    setIntervalTimerAndStarAnim(intervalMillis)
                }

                override fun onAnimationCancel(animation: Animator?) {
                }

                override fun onAnimationStart(animation: Animator?) {
                    (getCachedView(ActivityR.id.ask_guide_hand_cl) as ConstraintLayout).visibility = View.VISIBLE
                }
            })
            playTogether(translationXAnimator, translationYAnimator)
        }
        guideAnimatorSet.start()
    }

    fun cancelGuideAnimation() {
        // If the set is running, cancel and end can call onAnimationEnd, which posts a new
        // restart. Removing callbacks afterwards drops that restart, and removing listeners stops
        // later callbacks.
        guideAnimatorSet.cancel()
        guideAnimatorSet.end()
        removeCallbacks(pendingRestartRunnable)
        guideAnimatorSet.removeAllListeners()
    }

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks each view up once and caches it by id. A null result is stored but looked up again
     * next time, because null counts as a miss.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }
}
