/*
 * Extends the material AppBarLayout behavior so that a running fling stops when the user touches
 * down or a new nested scroll begins. It also ignores nested scroll events once a non-touch scroll
 * has been seen. onNestedPreScroll sets nonTouchScrolling when a TYPE_NON_TOUCH event arrives. The
 * next onInterceptTouchEvent turns that flag into scrollLocked, which makes onNestedPreScroll and
 * onNestedScroll skip the superclass. onStopNestedScroll clears both flags. stopFling reaches the
 * superclass's private fling runnable and scroller through reflection, trying two spellings of
 * each field name.
 */
package com.belvatia.activity.utils

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout
import java.lang.reflect.Field

@Suppress("UNCHECKED_CAST")
class FixedAppBarLayoutBehavior(context: Context, attrs: AttributeSet) : AppBarLayout.Behavior(context, attrs) {

    /**
     * Set by the first non-touch pre-scroll and cleared only in onStopNestedScroll.
     */
    private var nonTouchScrolling = false

    /**
     * Copied from nonTouchScrolling on every intercepted touch event. While it is true, nested
     * scroll callbacks do not reach the superclass.
     */
    private var scrollLocked = false

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        if (nonTouchScrolling) {
            scrollLocked = true
        } else {
            scrollLocked = false
        }
        // ACTION_DOWN halts any running fling so the bar stops under the finger.
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            stopFling(child)
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nonTouchScrolling = true
        }
        if (!scrollLocked) {
            super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        }
    }

    override fun onNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (!scrollLocked) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type)
        }
    }

    override fun onStartNestedScroll(parent: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Any new nested scroll also cancels a running fling before the superclass decides whether
        // to accept it.
        stopFling(child)
        return super.onStartNestedScroll(parent, child, directTargetChild, target, axes, type)
    }

    override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, abl: AppBarLayout, target: View, type: Int) {
        super.onStopNestedScroll(coordinatorLayout, abl, target, type)
        nonTouchScrolling = false
        scrollLocked = false
    }

    // Cancels a pending fling runnable and aborts the scroller through reflection
    private fun stopFling(layout: AppBarLayout) {
        try {
            val flingRunnableField = getFlingRunnableField()
            val scrollerField = getScrollerField()
            flingRunnableField?.isAccessible = true
            scrollerField?.isAccessible = true
            // The safe casts give null when a field holds no value or a value of another type, and
            // the steps below are then skipped.
            val mFlingRunnable = flingRunnableField?.get(this) as? Runnable
            val mScroller = scrollerField?.get(this) as? OverScroller
            if (mFlingRunnable != null) {
                layout.run {
                    removeCallbacks(mFlingRunnable)
                }
                // Clears the superclass's reference as well as removing the posted callback.
                flingRunnableField?.set(this, null)
            }
            // The animation is aborted only when the scroller is still running.
            if (mScroller != null && !mScroller.isFinished) {
                mScroller.abortAnimation()
            }
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }
    }

    private fun getFlingRunnableField(): Field? {
        val thisClass: Class<FixedAppBarLayoutBehavior>? = FixedAppBarLayoutBehavior::class.java
        val headerClass: Class<*>? = thisClass?.superclass
        var mFlingRunnableField: Field? = null
        try {
            // Looks two levels above this class for "mFlingRunnable". If that field is absent, it
            // looks one level higher for "flingRunnable".
            mFlingRunnableField = headerClass?.superclass?.getDeclaredField("mFlingRunnable")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            mFlingRunnableField = headerClass?.superclass?.superclass?.getDeclaredField("flingRunnable")
        }

        return mFlingRunnableField
    }

    private fun getScrollerField(): Field? {
        val thisClass: Class<FixedAppBarLayoutBehavior>? = FixedAppBarLayoutBehavior::class.java
        val headerClass: Class<*>? = thisClass?.superclass
        var mScrollerField: Field? = null

        try {
            // Uses the same two-step lookup as getFlingRunnableField, with the scroller field
            // names.
            mScrollerField = headerClass?.superclass?.getDeclaredField("mScroller")
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
            mScrollerField = headerClass?.superclass?.superclass?.getDeclaredField("scroller")
        }
        return mScrollerField
    }

    companion object
}
