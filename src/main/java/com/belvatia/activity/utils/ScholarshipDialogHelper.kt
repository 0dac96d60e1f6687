/*
 * Shows the scholarship reward dialog for an activity, as a modal dialog the user cannot dismiss
 * by touching outside or pressing back. When a coin view is given, showing waits for a posted
 * layout pass so the view's on-screen centre can be measured. That centre becomes the dialog's
 * animation target. When the animation ends, the release callback runs and the coin view shakes.
 */
package com.belvatia.activity.utils

import android.animation.Animator
import android.view.View
import com.belvatia.activity.ui.base.BaseActivity
import com.belvatia.activity.widget.dialog.ScholarshipDialog

object ScholarshipDialogHelper {

    fun showScholarship(
        activity: BaseActivity?,
        currentGot: String,
        totalMoney: String,
        count: Int,
        imgUrl: String? = null,
        coinView: View? = null,
        onReleased: (() -> Unit)? = null,
        topText: String? = null,
        bottomText: String? = null,
        scholarshipText: String? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        activity?.let {
            // This return exits showScholarship itself because let is inline, so nothing is shown
            // for a finishing or destroyed activity.
            if (activity.isFinishing || activity.isDestroyed) return
            var animConfig: ScholarshipDialog.AnimConfig? = null
            coinView?.let { view ->
                view.post {
                    val location = IntArray(2)
                    view.getLocationOnScreen(location)
                    // This gives the view's centre in screen pixels. A 100 by 40 view at (20, 300)
                    // gives (70, 320).
                    val intArray = intArrayOf(location[0] + view.measuredWidth / 2, location[1] + view.measuredHeight / 2)
                    animConfig = ScholarshipDialog.AnimConfig(intArray[0], intArray[1], object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animation: Animator) {
                        }

                        override fun onAnimationEnd(animation: Animator) {
                            onReleased?.invoke()
                            AnimatorHelper.createShakeAnimator(view).start()
                        }

                        override fun onAnimationCancel(animation: Animator) {
                        }

                        override fun onAnimationStart(animation: Animator) {
                        }
                    })
                    showDialog(activity, currentGot, totalMoney, count, imgUrl, animConfig, topText, bottomText, scholarshipText, onDismiss)
                }
            } ?: showDialog(activity, currentGot, totalMoney, count, imgUrl, animConfig, topText, bottomText, scholarshipText, onDismiss)
        }
    }

    private fun showDialog(
        activity: BaseActivity,
        currentGot: String,
        totalMoney: String,
        count: Int,
        imgUrl: String?,
        animConfig: ScholarshipDialog.AnimConfig?,
        topText: String?,
        bottomText: String?,
        scholarshipText: String?,
        onDismiss: (() -> Unit)?
    ) {
        com.belvatia.activity.widget.dialog.ScholarshipDialog.create(
            animConfig,
            count,
            currentGot,
            totalMoney,
            imgUrl,
            bottomText,
            scholarshipText,
            topText
        ).apply {
            // Only a non-null onDismiss is registered, through setReleasable.
            onDismiss?.let { setReleasable(it) }
            // Together with setCancelable(false), this keeps the dialog open until the dialog's
            // own controls close it.
            setCanceledOnTouch(false)
            setCancelable(false)
        }.showIn(activity)
    }
}
