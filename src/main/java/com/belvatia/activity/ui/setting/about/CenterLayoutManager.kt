/*
 * Swaps the default smooth scroll of a linear list for one that stops with the target item
 * centered in the list. It also scrolls at a fixed speed.
 */
package com.belvatia.activity.ui.setting.about

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class CenterLayoutManager : LinearLayoutManager {

    protected constructor() : super(null)

    constructor(context: Context) : super(context)

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val centerSmoothScroller = CenterSmoothScroller(recyclerView.context)
        // The target must be set before startSmoothScroll, since the scroller searches for that
        // position once it runs.
        centerSmoothScroller.targetPosition = position
        startSmoothScroll(centerSmoothScroller)
    }

    /** Scrolls so that the target view's center lines up with the center of the box. */
    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int {
                // Returns the gap between the box center and the view center, ignoring
                // snapPreference. For a box of 0..1000 and a view of 100..300, this gives 500 -
                // 200 = 300.
                return boxStart + (boxEnd - boxStart) / 2 - (viewStart + (viewEnd - viewStart) / 2)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // A fixed 0.8 ms per pixel that ignores screen density, so a 500 px scroll takes about
            // 400 ms.
            return 0.8f
        }
    }
}
