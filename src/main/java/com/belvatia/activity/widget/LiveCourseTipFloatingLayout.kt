/*
 * Floating tip that makes the container visible and pulses the teacher avatar while attached.
 * setLiveCourseInfo loads the avatar, restarts the scale pulse and starts the optional _p view's
 * animation. stopAnimations undoes both and runs on detach.
 */
package com.belvatia.activity.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.belvatia.activity.data.model.course.LiveCourseTipBean
import com.belvatia.activity.image.XXBImageLoader
import com.belvatia.xxb.composition.R
import kotlinx.android.synthetic.main.layout_live_course_tip_floating.view.*

class LiveCourseTipFloatingLayout : ConstraintLayout {

    // Holds the current pulse set. startPulseAnimation replaces it, so it refers to the set that
    // stopAnimations must cancel.
    private var animatorSet: AnimatorSet

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_live_course_tip_floating, this)
        initViews()
        animatorSet = AnimatorSet()
    }

    private fun initViews() {
    }

    // Shrinks the avatar to 90% and back every 1000 ms, repeating forever. The old set is
    // cancelled before a new one replaces it, so calling setLiveCourseInfo again does not leave an
    // earlier pulse running without a reference.
    private fun startPulseAnimation() {
        val scaleX =
            ObjectAnimator.ofFloat(live_course_tip_floating_avt, "scaleX", 1.0f, 0.9f, 1.0f)
        val scaleY =
            ObjectAnimator.ofFloat(live_course_tip_floating_avt, "scaleY", 1.0f, 0.9f, 1.0f)
        scaleX.repeatCount = ObjectAnimator.INFINITE
        scaleY.repeatCount = ObjectAnimator.INFINITE
        animatorSet.cancel()
        animatorSet = AnimatorSet()
        animatorSet.playTogether(
            scaleX,
            scaleY
        )
        animatorSet.duration = 1000
        animatorSet.interpolator = LinearInterpolator()
        animatorSet.start()
    }

    // Cancel followed by end leaves the avatar at its end scale. The ?. call skips the _p view
    // when the layout has none.
    fun stopAnimations() {
        animatorSet.cancel()
        animatorSet.end()
        animatorSet.removeAllListeners()
        live_course_tip_floating_avt_p?.stopAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimations()
    }

    fun setLiveCourseInfo(info: LiveCourseTipBean.LiveTopInfo, isTeacher: Boolean = true) {
        live_course_tip_floating_cl.visibility = View.VISIBLE
        XXBImageLoader.instance.displayCircleImage(
            context,
            info.teacherAvatar,
            live_course_tip_floating_avt,
            R.mipmap.ic_user_avatar_holder
        )
        startPulseAnimation()
        live_course_tip_floating_avt_p?.startAnimation()
    }
}
