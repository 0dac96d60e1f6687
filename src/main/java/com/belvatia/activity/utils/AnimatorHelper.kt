/*
 * Builds and tears down view animators: a short left-right wobble and an endless counter-clockwise
 * spin. The shake animator drives rotation through ShakeUpdateListener, and ResetRotationListener
 * puts the view back upright when the shake ends or is cancelled. cancelAnimator stops either kind
 * and detaches its listeners.
 */
package com.belvatia.activity.utils

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.LinearInterpolator

object AnimatorHelper {

    fun createShakeAnimator(view: View): ValueAnimator {
        // Runs -1 to 1 and back with REVERSE; repeatCount 3 gives four passes of 200 ms, about 800
        // ms in all.
        return ValueAnimator.ofFloat(-1F, 1F).apply {
            duration = 200L
            interpolator = LinearInterpolator()
            repeatCount = 3
            repeatMode = ValueAnimator.REVERSE
            addUpdateListener(ShakeUpdateListener(view))
            addListener(ResetRotationListener(view))
        }
    }

    /**
     * A null duration means 1000 ms per full turn; with INFINITE repeats it spins until cancelled,
     * for example through cancelAnimator.
     */
    fun createRotateAnimator(view: View, duration: Long? = null): ObjectAnimator {
        return ObjectAnimator.ofFloat(view, "rotation", 0F, -360F).apply {
            if (duration != null) {
                this.duration = duration
            } else {
                this.duration = 1000L
            }
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
        }
    }

    /**
     * A null animator is ignored; cancel runs before the listeners are removed so that a listener
     * such as ResetRotationListener can still react to the cancel.
     */
    fun cancelAnimator(animator: ValueAnimator?) {
        animator?.apply {
            cancel()
            removeAllUpdateListeners()
            removeAllListeners()
        }
    }

    private class ShakeUpdateListener(val view: View) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator?) {
            // Maps the animated value to degrees in -15..15, e.g. 0.5 gives 7.5; the pivot sits at
            // half width (integer division, so 101 px gives 50) and three quarters of the height.
            val calculatedRotation = (animation!!.animatedValue as Float) * 15
            view.pivotX = (view.width / 2).toFloat()
            view.pivotY = view.height * 3F / 4
            view.rotation = calculatedRotation
        }
    }

    /**
     * Both cancel and end restore the same pivot and zero rotation, so the view is left upright
     * either way.
     */
    private class ResetRotationListener(val view: View) : AnimatorListenerAdapter() {
        override fun onAnimationCancel(animation: Animator?) {
            view.pivotX = (view.width / 2).toFloat()
            view.pivotY = view.height * 3F / 4
            view.rotation = 0F
        }

        override fun onAnimationEnd(animation: Animator?) {
            view.pivotX = (view.width / 2).toFloat()
            view.pivotY = view.height * 3F / 4
            view.rotation = 0F
        }
    }
}
