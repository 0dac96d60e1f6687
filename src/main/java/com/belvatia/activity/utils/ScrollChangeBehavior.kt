/*
 * Slides the attached child down out of view when content scrolls up and brings it back when
 * content scrolls down. It accepts only vertical nested scrolls, then checks dyConsumed on each
 * step: a positive value animates translationY to the child's height, and a negative value
 * animates it to 0. The isHiding and isShowing flags are set by the animation listeners. They stop
 * repeated scroll events from restarting an animation already running in the same direction.
 */
package com.belvatia.activity.utils

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

class ScrollChangeBehavior : CoordinatorLayout.Behavior<View> {

	private var isShowing: Boolean = false
	private var isHiding: Boolean = false

	constructor() : super()
	constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

	/**
	 * Returning false for other axes means onNestedScroll is never called for horizontal scrolls.
	 */
	override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int)
			= ViewCompat.SCROLL_AXIS_VERTICAL == axes

	override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
		super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
		//滑动的距离
		// 效果是 up 向上滑动 则 hide, down 向下滑动则 显示
		when {
			// Moving the child by its own height puts it just below its resting place; for
			// example, a 120 px bar ends at translationY 120.
			dyConsumed > 0 && !isHiding -> child.animate().translationY(child.height.toFloat()).setListener(object : Animator.AnimatorListener {
				override fun onAnimationRepeat(animation: Animator?) { isHiding = true }
				override fun onAnimationEnd(animation: Animator?) { isHiding = false }
				override fun onAnimationCancel(animation: Animator?) { isHiding = false }
				override fun onAnimationStart(animation: Animator?) { isHiding = true }
			}).start()
			// A show can start during a hide. animate() then replaces the running translationY
			// animation, and the hide listener's cancel callback resets isHiding.
			dyConsumed < 0 && !isShowing -> child.animate().translationY(0f).setListener(object : Animator.AnimatorListener {
				override fun onAnimationRepeat(animation: Animator?) { isShowing = true }
				override fun onAnimationEnd(animation: Animator?) { isShowing = false }
				override fun onAnimationCancel(animation: Animator?) { isShowing = false }
				override fun onAnimationStart(animation: Animator?) { isShowing = true }
			}).start()
		}
	}

}
