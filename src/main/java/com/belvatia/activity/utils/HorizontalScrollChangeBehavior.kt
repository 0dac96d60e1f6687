/*
 * Slides the child view right by its own width when vertical nested scrolling consumes a positive
 * delta, and back to zero translation when the delta is negative. The animator listeners set a
 * flag for each direction on start and clear it on end or cancel. While a direction's flag is set,
 * that direction's animation is not started again.
 */
package com.belvatia.activity.utils

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class HorizontalScrollChangeBehavior : CoordinatorLayout.Behavior<View> {
    private var leftAnimating = false
    private var rightAnimating = false

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Accepts only when axes equals exactly the vertical flag, so a scroll that also reports
        // the horizontal axis is declined.
        return ViewCompat.SCROLL_AXIS_VERTICAL == axes
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        // For example, a child 120 px wide ends at translationX 120, fully shifted by its own
        // width.
        if (dyConsumed > 0 && !rightAnimating) {
            child.animate().translationX(child.width.toFloat()).setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    rightAnimating = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    rightAnimating = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    rightAnimating = false
                }

                override fun onAnimationStart(animation: Animator?) {
                    rightAnimating = true
                }

            }).start()
        } else if (dyConsumed < 0 && !leftAnimating) {
            child.animate().translationX(0f).setListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {
                    leftAnimating = true
                }

                override fun onAnimationEnd(animation: Animator?) {
                    leftAnimating = false
                }

                override fun onAnimationCancel(animation: Animator?) {
                    leftAnimating = false
                }

                override fun onAnimationStart(animation: Animator?) {
                    leftAnimating = true
                }

            }).start()
        }
    }
}
