/*
 * Lets the user drag child item views with a ViewDragHelper and drop them onto a left or right
 * hold rectangle supplied from outside. Touch events feed the helper, which captures a visible
 * child only while fewer than two items have been placed. On each position change the dragged
 * item's target rect is picked from its currentStatus, and four edge points of the item are tested
 * against it. On release, an item with at least two points inside its target is hidden, recorded
 * as placed and reported through DragListener. Otherwise it animates back to the position saved in
 * onLayout, with computeScroll driving the animation. The hold and audio rects must be set before
 * touches for the hit tests to match anything.
 */
package com.belvatia.activity.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.graphics.PointF
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.customview.widget.ViewDragHelper
import com.belvatia.activity.utils.DimensionUtils
import com.belvatia.xxb.composition.R
import kotlin.math.max
import kotlin.math.min

/**
 * Layout whose drag items can be dropped onto a left or a right hold area.
 */
class VideoDragLayout(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    companion object {
        private const val COUNT_OVERLAP_NONE = 0
        /**
         * Threshold of edge points, out of the four tested, that must lie inside a rect for the
         * item to count as over it.
         */
        private const val COUNT_OVERLAP_HALF = 2

        private const val HOLD_TYPE_LEFT = 1
        private const val HOLD_TYPE_RIGHT = 2
        private const val HOLD_TYPE_ERROR = 3

        // Values reported by VideoInteractDragItem.currentStatus
        private const val ITEM_STATUS_LEFT = 1901
        private const val ITEM_STATUS_RIGHT = 1902
        private const val ITEM_STATUS_FALLBACK = 1903
    }

    private var dragListener: DragListener? = null

    interface DragListener {
        /**
         * 松手时压在放置区上，但没有放到目标放置区
         */
        fun onOverlap()

        /**
         * 拖动中，是否压住了目标放置区
         */
        fun onHoldChanged(hasOverlap: Boolean, holdType: Int)

        /**
         * 已放到目标放置区
         */
        fun onItemPlaced(url: String, holdType: Int)

        /**
         * 点击音频
         */
        fun onHoldTouched()

        /**
         * 已经有两个在手上了，不能再抓了
         */
        fun onFull()
    }

    /**
     * Laid-out left/top of every child, rebuilt on each layout pass and used as the settle-back
     * target when a drop does not land.
     */
    private val originalPositions = mutableMapOf<View, Point>()
    private var itemSize: Int = DimensionUtils.dpToPx(100f)

    private var holdType = HOLD_TYPE_LEFT
    /**
     * Count of edge points inside targetRect, from 0 to 4, reset on every position change.
     */
    private var hasOverlap: Int = COUNT_OVERLAP_NONE
    /**
     * True once the count reaches two; cleared again when a placement is handled in settleItem.
     */
    private var dropOnHold: Boolean = false

    private var holdLeftRect: RectF = RectF()
    private var holdRightRect: RectF = RectF()
    private var dragHelper: ViewDragHelper? = null
    private var dragItemLeft: VideoInteractDragItem? = null
    private var dragItemMid: VideoInteractDragItem? = null
    private var dragItemRight: VideoInteractDragItem? = null
    /**
     * Set on capture and cleared after placement; the view hidden and reported as placed is this
     * one, not the argument passed to settleItem.
     */
    private var pendingItem: VideoInteractDragItem? = null
    private var dragCallback: ViewDragHelper.Callback? = DragCallback()

    /**
     * Once this holds two items, tryCaptureView refuses every capture and onFull is sent.
     */
    private val placedItems: MutableList<VideoInteractDragItem> = mutableListOf()

    override fun computeScroll() {
        // Keeps redrawing while the helper is still animating a settleCapturedViewAt started in
        // settleItem.
        if (dragHelper != null && dragHelper!!.continueSettling(true)) {
            invalidate()
        }
    }

    private var audioRect: RectF = RectF()

    init {
        if (dragCallback != null) {
            // A sensitivity of 5 makes the helper's touch slop a fifth of the default, so drags
            // start after very little movement.
            dragHelper = ViewDragHelper.create(this, 5.0f, dragCallback!!)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        dragItemLeft = findViewById(R.id.drag_item_left)
        dragItemMid = findViewById(R.id.drag_item_mid)
        dragItemRight = findViewById(R.id.drag_item_right)
    }

    override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
        // The helper only tracks the gesture here; interception is left to the parent class.
        return event?.let {
            dragHelper?.shouldInterceptTouchEvent(event)
            super.onInterceptTouchEvent(event)
        } ?: super.onInterceptTouchEvent(event)
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Cleared first so that removed children do not keep stale entries.
        originalPositions.clear()
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child?.let {
                originalPositions[it] = Point(child.left, child.top)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.apply {
            // Tested against the event's layout-relative x/y on ACTION_DOWN only; the event still
            // goes on to the drag helper.
            if (action == MotionEvent.ACTION_DOWN && audioRect.contains(x, y)) {
                dragListener?.onHoldTouched()
            }
            dragHelper?.processTouchEvent(this)
        }
        // Always claims the event so the helper keeps receiving the move and up events of the
        // gesture.
        return true
    }

    fun setAudioLocation(audioRectTmp: RectF) {
        // The RectF is kept by reference, so later changes by the caller move the hit area.
        this.audioRect = audioRectTmp
    }

    fun setHoldLeftLocation(leftRect: RectF) {
        // Also kept by reference; targetRect may point at this same object after setHoldType.
        holdLeftRect = leftRect
    }

    fun setHoldRightLocation(rightRect: RectF) {
        holdRightRect = rightRect
    }

    fun setItemData(dragListener: DragListener?) {
        this.dragListener = dragListener
    }

    /**
     * Whether the item's edge points hit the two hold rects at least twice in total; refreshed
     * only while the item is not on its target.
     */
    private var isOverlapped = false

    inner class DragCallback : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean {
            // With two items placed, no further drag can start.
            if (placedItems.size >= 2) {
                return false
            }
            // Brought to front so the dragged item draws above its siblings; placed items are
            // INVISIBLE and so cannot be captured again.
            child.bringToFront()
            pendingItem = child as? VideoInteractDragItem
            return child.visibility == View.VISIBLE
        }

        override fun onViewDragStateChanged(state: Int) {
            super.onViewDragStateChanged(state)
        }

        override fun getViewHorizontalDragRange(child: View): Int {
            // Ranges above zero let the helper treat movement on that axis as a drag.
            return measuredWidth - child.measuredWidth
        }

        override fun getViewVerticalDragRange(child: View): Int {
            return measuredHeight - child.measuredHeight
        }

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
            val leftBound = paddingLeft
            // Example: width 1000, child width 300, paddingLeft 20 keeps left within 20 to 680.
            val rightBound = width - child.width - leftBound
            return min(max(left, leftBound), rightBound)
        }

        override fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int {
            val topBound = paddingTop
            // Example: height 1000, child height 300, paddingTop 20 keeps top within 20 to 680.
            val bottomBound = height - child.height - paddingTop
            return min(max(top, topBound), bottomBound)
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            if (dragHelper == null) return
            // Only the three known items are settled; any other captured child stays where it was
            // released.
            when (releasedChild) {
                dragItemLeft -> settleItem(dragItemLeft as VideoInteractDragItem)
                dragItemRight -> settleItem(dragItemRight as VideoInteractDragItem)
                dragItemMid -> settleItem(dragItemMid as VideoInteractDragItem)
            }
        }

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            handleDragPosition(changedView, left.toFloat(), top.toFloat())
        }
    }

    private var targetRect = RectF()

    private fun handleDragPosition(changedView: View, left: Float, top: Float) {
        // On large screens the item's window position is used instead of its layout-relative
        // left/top, so the hold rects must be in the matching coordinate space.
        val (actualLeft, actualTop) = if (isLargeScreen()) {
            val location = IntArray(2)
            changedView.getLocationInWindow(location)
            location[0].toFloat() to location[1].toFloat()
        } else {
            left to top
        }

        // Uses the fixed itemSize, not the view's size. With itemSize 300 at (100, 200) the points
        // are (100, 350), (250, 200), (400, 350) and (250, 500), the midpoints of the four edges.
        val topMidPointF = PointF(actualLeft, actualTop + (itemSize / 2))
        val leftMidPointF = PointF(actualLeft + (itemSize / 2), actualTop)
        val bottomMidPointF = PointF(actualLeft + (itemSize), actualTop + (itemSize / 2))
        val rightMidPointF = PointF(actualLeft + (itemSize / 2), actualTop + (itemSize))

        hasOverlap = 0
        when (changedView) {
            dragItemLeft -> {
                setHoldType(dragItemLeft?.currentStatus ?: ITEM_STATUS_FALLBACK)
            }

            dragItemRight -> {
                setHoldType(dragItemRight?.currentStatus ?: ITEM_STATUS_FALLBACK)
            }

            dragItemMid -> {
                setHoldType(dragItemMid?.currentStatus ?: ITEM_STATUS_FALLBACK)
            }

            else -> {
                // Any other child is judged by the left item's status.
                setHoldType(dragItemLeft?.currentStatus ?: ITEM_STATUS_FALLBACK)
            }
        }

        // If the status gave HOLD_TYPE_ERROR, targetRect keeps whatever rect the previous call
        // set, so the hold type is checked as well.
        if (targetRect.isEmpty.not() && holdType != HOLD_TYPE_ERROR) {
            if (targetRect.contains(leftMidPointF.x, leftMidPointF.y)) hasOverlap++
            if (targetRect.contains(topMidPointF.x, topMidPointF.y)) hasOverlap++
            if (targetRect.contains(bottomMidPointF.x, bottomMidPointF.y)) hasOverlap++
            if (targetRect.contains(rightMidPointF.x, rightMidPointF.y)) hasOverlap++

            dropOnHold = hasOverlap >= COUNT_OVERLAP_HALF

            // Sent on every position change while the target is valid, not only when the result
            // changes.
            dragListener?.onHoldChanged(dropOnHold, holdType)

            // Not on the target: check whether the item lies over any hold area
            if (!dropOnHold) {
                // Refreshes isOverlapped for the release path; when the item is on target, the
                // previous value stays.
                updateHoldRegions(changedView, left, top)
            }
            return
        } else {
            // No target area, or the item has no valid hold type
            dropOnHold = false
        }

        // Without a usable target, only the combined overlap against both hold rects is tracked.
        updateHoldRegions(changedView, left, top)
    }

    /**
     * Hits from both rects are summed, so one point in the left rect and one in the right rect
     * already give 2 and set isOverlapped.
     */
    private fun updateHoldRegions(changedView: View, left: Float, top: Float) {
        val (actualLeft, actualTop) = if (isLargeScreen()) {
            val location = IntArray(2)
            changedView.getLocationInWindow(location)
            location[0].toFloat() to location[1].toFloat()
        } else {
            left to top
        }

        val topMidPointF = PointF(actualLeft, actualTop + (itemSize / 2))
        val leftMidPointF = PointF(actualLeft + (itemSize / 2), actualTop)
        val bottomMidPointF = PointF(actualLeft + (itemSize), actualTop + (itemSize / 2))
        val rightMidPointF = PointF(actualLeft + (itemSize / 2), actualTop + (itemSize))
        var allOverlapCount = 0

        if (holdLeftRect.contains(leftMidPointF.x, leftMidPointF.y)) allOverlapCount++
        if (holdLeftRect.contains(topMidPointF.x, topMidPointF.y)) allOverlapCount++
        if (holdLeftRect.contains(bottomMidPointF.x, bottomMidPointF.y)) allOverlapCount++
        if (holdLeftRect.contains(rightMidPointF.x, rightMidPointF.y)) allOverlapCount++

        if (holdRightRect.contains(leftMidPointF.x, leftMidPointF.y)) allOverlapCount++
        if (holdRightRect.contains(topMidPointF.x, topMidPointF.y)) allOverlapCount++
        if (holdRightRect.contains(bottomMidPointF.x, bottomMidPointF.y)) allOverlapCount++
        if (holdRightRect.contains(rightMidPointF.x, rightMidPointF.y)) allOverlapCount++

        isOverlapped = allOverlapCount >= COUNT_OVERLAP_HALF
    }

    /**
     * Maps the item status to a hold type and the rect it must reach; any unknown status gives
     * HOLD_TYPE_ERROR and leaves targetRect unchanged.
     */
    private fun setHoldType(curStatus: Int) {
        when (curStatus) {
            ITEM_STATUS_LEFT -> {
                holdType = HOLD_TYPE_LEFT
                targetRect = holdLeftRect
            }

            ITEM_STATUS_RIGHT -> {
                holdType = HOLD_TYPE_RIGHT
                targetRect = holdRightRect
            }

            else -> {
                holdType = HOLD_TYPE_ERROR
            }
        }
    }

    /**
     * Called after each placement, so the listener hears onFull as soon as the second item lands.
     */
    private fun notifyIfFull() {
        if (placedItems.size >= 2) {
            dragListener?.onFull()
        }
    }


    /**
     * Either accepts the drop and hides the pending item, or animates the released item back to
     * its saved spot.
     */
    private fun settleItem(item: VideoInteractDragItem) {
        dragHelper?.apply {
            if (dropOnHold && targetRect.isEmpty.not()) {
                // Reset here so the next gesture starts from a clean state.
                dropOnHold = false
                when (holdType) {
                    HOLD_TYPE_LEFT -> {
                        pendingItem?.visibility = View.INVISIBLE
                        // An empty URL is reported if no pending item was captured.
                        dragListener?.onItemPlaced(pendingItem?.imageUrl ?: "", HOLD_TYPE_LEFT)
                        pendingItem?.let { placedItems.add(it) }
                        pendingItem = null
                        notifyIfFull()
                    }

                    HOLD_TYPE_RIGHT -> {
                        pendingItem?.visibility = View.INVISIBLE
                        dragListener?.onItemPlaced(pendingItem?.imageUrl ?: "", HOLD_TYPE_RIGHT)
                        pendingItem?.let { placedItems.add(it) }
                        pendingItem = null
                        notifyIfFull()
                    }

                    HOLD_TYPE_ERROR -> {
                        val pos = originalPositions[item]
                        pos?.let { settleCapturedViewAt(it.x, it.y) }
                    }
                }
            } else {
                // Failed drop: returns to the saved position, and if the item still lay over some
                // hold area the listener gets onOverlap.
                val pos = originalPositions[item]
                pos?.let { settleCapturedViewAt(it.x, it.y) }

                if (isOverlapped) {
                    dragListener?.onOverlap()
                }
            }

            // Starts the computeScroll loop that runs the settle animation.
            invalidate()
        }
    }

    private fun isLargeScreen(): Boolean {
        return context?.resources?.let {
            // Counts SCREENLAYOUT_SIZE_LARGE and XLARGE as large.
            val screenLayout = it.configuration.screenLayout
            (screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
        } ?: false
    }
}
