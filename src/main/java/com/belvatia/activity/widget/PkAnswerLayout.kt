/*
 * Lets the user drag one chosen child up and down inside a ConstraintLayout through a
 * ViewDragHelper. Assigning dragChild creates the helper, and touch interception and touch events
 * are then routed to it. Its callback decides which view may be captured and clamps movement to
 * the layout's height while keeping x fixed. On release it writes the child's final top into the
 * child's layout params.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.customview.widget.ViewDragHelper
import java.lang.ref.WeakReference

class PkAnswerLayout(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    private var dragHelper: ViewDragHelper? = null

    /**
     * Each non-null assignment creates a new helper bound to this layout; assigning null keeps the
     * previous helper.
     */
    var dragChild: View? = null
        set(value) {
            field = value
            if (value != null) {
                dragHelper = ViewDragHelper.create(this, DragCallback(this))
                dragHelper?.setEdgeTrackingEnabled(ViewDragHelper.EDGE_RIGHT)
            }
        }

    /**
     * Advances any settle in progress and redraws until the helper reports that it has stopped.
     */
    override fun computeScroll() {
        if (dragHelper?.continueSettling(true) == true) {
            invalidate()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return ev?.let {
            val h = dragHelper
            if (h != null) {
                h.shouldInterceptTouchEvent(it)
            } else {
                super.onInterceptTouchEvent(ev)
            }
        } ?: super.onInterceptTouchEvent(ev)
    }

    /**
     * Always returns true so the layout keeps receiving the whole gesture after the down event,
     * even when no helper exists.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            dragHelper?.processTouchEvent(it)
        }
        return true
    }

    class DragCallback(anchor: PkAnswerLayout) : ViewDragHelper.Callback() {

        /**
         * Held weakly; every callback falls back to the default result or does nothing once the
         * layout is gone.
         */
        private val anchorRef = WeakReference<PkAnswerLayout>(anchor)

        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            return child == anchorRef.get()?.dragChild
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            return anchorRef.get()?.let {
                it.measuredWidth - (it.dragChild?.measuredWidth ?: 0)
            } ?: super.getViewHorizontalDragRange(child)
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return anchorRef.get()?.let {
                it.measuredHeight - (it.dragChild?.measuredHeight ?: 0)
            } ?: super.getViewVerticalDragRange(child)
        }

        /**
         * Keeps the child between the layout's top and bottom: with a 1000 px tall layout and a
         * 200 px child, a top of -5 becomes 0 and 900 becomes 800.
         */
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            if (top < 0) {
                return 0
            }
            var y = top
            anchorRef.get()?.let {
                if (top > it.measuredHeight - (it.dragChild?.measuredHeight ?: 0)) {
                    y = it.measuredHeight - (it.dragChild?.measuredHeight ?: 0)
                }
            }
            return y
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            return child.left
        }

        /**
         * Copies the released top into the top margin; setMargins only updates the params object,
         * so the new value is read on the next layout pass.
         */
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            anchorRef.get()?.let {
                it.dragChild?.apply {
                    val lp = layoutParams as ConstraintLayout.LayoutParams
                    lp.setMargins(lp.leftMargin, releasedChild.top, lp.rightMargin, lp.bottomMargin)
                }
                it.invalidate()
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            anchorRef.get()?.invalidate()
        }

        /**
         * A drag that starts at the right edge captures the drag child directly, without going
         * through tryCaptureView.
         */
        override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
            anchorRef.get()?.dragChild?.apply {
                anchorRef.get()?.let {
                    it.dragHelper?.captureChildView(this, pointerId)
                }
            }
        }
    }
}
