/*
 * Provides a LinearLayoutManager whose smooth scrolls bring the target item to the top of the
 * list. Vertical scrolling is refused except while such a scroll runs. smoothScrollToPosition
 * starts a PositionSmoothScroller aimed at the requested position.
 */
package com.belvatia.activity.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScrollLinearLayoutManager protected constructor () : LinearLayoutManager(null) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
        val linearSmoothScroller = PositionSmoothScroller(recyclerView, recyclerView?.context)
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    /**
     * Only a running smooth scroll moves this list vertically; user drags otherwise cannot.
     */
    override fun canScrollVertically(): Boolean = isSmoothScrolling && super.canScrollVertically()

    class PositionSmoothScroller(private val recyclerView: RecyclerView?, context: Context?) : LinearSmoothScroller(context) {
        // SNAP_TO_START lines up the target's top edge with the list's top edge.
        override fun getVerticalSnapPreference(): Int = SNAP_TO_START
    }
}
