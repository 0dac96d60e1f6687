/*
 * Top banner that slides a course tip in, then slides it away after five seconds, on an upward
 * swipe or through hide(). setLiveCourseTipInfo fills the texts and avatar, starts the slide-in,
 * and starts the avatar pulse for a teacher. animateSlide builds one 200 ms move and fade. Its end
 * listener either queues the delayed hide or reports onHideListener and clears everything.
 * slideAnimator, pulseAnimator and hideRunnable are shared by these paths.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.model.course.LiveCourseTipBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_live_course_tip_top.view.*

class LiveCourseTipTopLayout : ConstraintLayout {

    private var slideAnimator = AnimatorSet()
    private var pulseAnimator = AnimatorSet()
    // The pending auto-hide, kept so that a new show or a hide can remove it from the view's queue
    // before another is posted.
    private var hideRunnable: Runnable? = null
    // Invoked when the hide slide ends, before the animators are stopped.
    var onHideListener: (() -> Unit)? = null

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_course_tip_top, this)
        initViews()
    }

    private fun initViews() {
    }

    private fun startPulseAnimation() {
        val scaleX =
            ObjectAnimator.ofFloat(live_course_tip_t_avt, "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleY =
            ObjectAnimator.ofFloat(live_course_tip_t_avt, "scaleY", 1.0f, 0.9f, 1.0f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        pulseAnimator.cancel()
        pulseAnimator = AnimatorSet()
        pulseAnimator.playTogether(
            scaleX,
            scaleY
        )
        pulseAnimator.duration = 1000
        pulseAnimator.interpolator = LinearInterpolator()
        pulseAnimator.start()
    }

    fun stopAnimations() {
        slideAnimator.removeAllListeners()
        slideAnimator.cancel()
        slideAnimator.end()
        pulseAnimator.removeAllListeners()
        pulseAnimator.cancel()
        pulseAnimator.end()
        removeCallbacks(hideRunnable)
    }

    // Y positions from the last down and up events, in this view's coordinates.
    private var touchDownY = 0f
    private var touchMoveY = 0f

    // Only watches the gesture and always returns super's result, so children still get the touch.
    // For example, down at y=300 and up at y=150 gives 300 > 250, so the tip hides. Up at y=220
    // does not. A running slide blocks the check.
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            when (ev?.action) {
                MotionEvent.ACTION_DOWN -> touchDownY = ev.y
                MotionEvent.ACTION_MOVE -> {
                }
                MotionEvent.ACTION_UP -> {
                    touchMoveY = ev.y
                    // swiping up by more than 100px hides the tip
                    if (touchDownY > touchMoveY + 100 && !slideAnimator.isRunning) {
                        hide()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    // Every call starts the slide-in from the top. The pulse and the _p animation start only for a
    // teacher; otherwise the _p view stays invisible but keeps its space.
    fun setLiveCourseTipInfo(info: LiveCourseTipBean.LiveTopInfo, isTeacher: Boolean = false) {
        XXBImageLoader.instance.displayCircleImage(
            context,
            info.teacherAvatar,
            live_course_tip_t_avt,
            R.mipmap.ic_user_avatar_holder
        )
        live_course_tip_t_title_tv.text = info.courseName
        live_course_tip_t_des_tv.text = info.courseDes
        animateSlide()

        live_course_tip_t_avt_p?.visibility = if (isTeacher) {
            startPulseAnimation()
            live_course_tip_t_avt_p?.startAnimation()
            View.VISIBLE
        } else {
            View.INVISIBLE
        }
    }

    // The queued auto-hide and the pulse are stopped at once. If a slide is still running,
    // animateSlide returns early and this call does not slide the banner away.
    fun hide() {
        animateSlide(
            false
        )
        pulseAnimator.cancel()
        pulseAnimator.end()
        pulseAnimator.removeAllListeners()
        removeCallbacks(hideRunnable)
        live_course_tip_t_avt_p?.stopAnimation()
    }

    // Ignores calls while a slide runs, so a show and a hide never overlap. Showing moves from
    // minus the container height (or -70 dp before layout) to 0, with alpha 0.6 to 1. Hiding moves
    // from 0 to minus half the height, with alpha 1 to 0. For example, a 200 px container slides
    // in from -200 and out to -100. A nonzero offset replaces the show start.
    private fun animateSlide(show: Boolean = true, offset: Float = 0f) {
        if (slideAnimator.isRunning) {
            return
        }

        var alphaStart = 1f
        var alphaEnd = 0f
        val translationStart: Float
        val translationEnd: Float
        if (show) {
            translationStart = -(if (live_course_tip_t_cl.height > 0f) {
                live_course_tip_t_cl.height
            } else {
                DimensionUtils.dpToPx(70f)
            }).toFloat()
            translationEnd = 0f
            alphaStart = 0.6f
            alphaEnd = 1f
        } else {
            translationStart = 0f
            translationEnd = -(live_course_tip_t_cl.height / 2f)
        }
        val animator1 =
            ObjectAnimator.ofFloat(
                this,
                "translationY",
                if (offset != 0f && show) offset else translationStart,
                translationEnd
            )
        val animator2 = ObjectAnimator.ofFloat(this, "alpha", alphaStart, alphaEnd)
        // A fresh set is built each time, so the listener below captures this call's show flag.
        slideAnimator = AnimatorSet()
        slideAnimator.playTogether(
            animator1,
            animator2
        )
        slideAnimator.duration = 200
        slideAnimator.interpolator = LinearInterpolator()
        slideAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator?) {
                super.onAnimationStart(animation)
                if (show) {
                    live_course_tip_t_cl.visibility = View.VISIBLE
                }
            }

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                live_course_tip_t_cl.visibility = if (show) {
                    // Removing before posting keeps at most one auto-hide queued, so a re-show
                    // restarts the 5000 ms countdown.
                    removeCallbacks(hideRunnable)
                    hideRunnable = Runnable {
                        hide()
                    }
                    postDelayed(hideRunnable, 5000)
                    View.VISIBLE
                } else {
                    // The listener fires before stopAnimations, which then clears the slide
                    // listeners, the pulse and any queued hide.
                    onHideListener?.invoke()
                    stopAnimations()
                    View.GONE
                }
            }
        })
        slideAnimator.start()
    }
}
