/*
 * A ViewPager that pages only in the direction switched on by canToScrollLeft or canToScrollRight,
 * and reports long horizontal swipes on its first page through scrollListener. dispatchTouchEvent
 * records the first pointer's down and move x positions before the pager sees each event.
 * onInterceptTouchEvent and onTouchEvent can then compare startX with endX in isScrollAllowed and
 * refuse a gesture that goes the wrong way.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

import com.belvatia.activity.utils.ScreenUtils

import kotlin.math.abs

class ListenerScrollViewPage(context: Context,attributeSet: AttributeSet) : ViewPager(context,attributeSet) {

    var toEnd = false
    var canToScrollLeft:Boolean = false
        set(value) {
            field = value
            // Seeding endX at 0 makes startX > endX hold before any move, so a left swipe is
            // accepted from the first down event.
            if (value) endX = 0f
        }
    var canToScrollRight:Boolean = false
        set(value) {
            field = value
            // Seeding endX at the screen width makes endX > startX hold before any move.
            if (value) endX = ScreenUtils.getScreenWidth().toFloat()
        }
    //滑动的位置
    private var activePointerId = -1
    var startX = 0f
    var endX = 0f

    //当前是第几个页面,-1代表不是内容页面
    var subPageIndex = -1
    var scrollListener: ((isLeft:Boolean) -> Unit)? = null


    //是否在允许滑动的范围
    private fun isScrollAllowed(): Boolean {
        // A finger moving right (endX > startX) needs canToScrollRight, and one moving left needs
        // canToScrollLeft.
        if (!canToScrollRight && !canToScrollLeft) return false
        if (canToScrollRight && endX > startX) {
            return true
        }
        return canToScrollLeft && startX > endX
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        try {
            ev?.let {
                when (it.action) {
                    MotionEvent.ACTION_DOWN -> {
                        activePointerId = it.getPointerId(it.actionIndex)
                        startX = it.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        val pointerId = it.getPointerId(it.actionIndex)
                        if (activePointerId == pointerId) {
                            endX = it.x
                        }
                    }
                    MotionEvent.ACTION_UP -> {
                        val pointerId = it.getPointerId(it.actionIndex)
                        // Minimum travel in pixels: down at 100 and up at 450 is 350 and counts,
                        // while up at 380 is only 280 and does not.
                        val diff = 300f
                        if (activePointerId == pointerId) {
                            // A rightward release on item 0 with subPageIndex 0 reports true; a
                            // leftward one on item 0 with toEnd set reports false.
                            if (abs(it.x - startX) > diff && currentItem == 0 && subPageIndex == 0 && it.x > startX) {
                                scrollListener?.invoke(true)
                            }
                            if (abs(startX - it.x) > diff && currentItem == 0 && toEnd && startX > it.x) {
                                scrollListener?.invoke(false)
                            }
                        }
                        // Re-seeds endX the way the setters do, so the next gesture starts out
                        // allowed in the enabled direction.
                        if (canToScrollLeft) {
                            endX = 0f
                        } else if (canToScrollRight) {
                            endX = ScreenUtils.getScreenWidth().toFloat()
                        }
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Exception) {
            // Errors while reading pointers are only printed, and the event still reaches the
            // pager.
            e.printStackTrace()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        try {
            ev?.let {
                if (it.action == MotionEvent.ACTION_DOWN) {
                    activePointerId = it.getPointerId(it.actionIndex)
                    startX = it.x
                }
            }
            // Returning false keeps the pager from taking the gesture away from its children.
            return if (isScrollAllowed()) {
                super.onInterceptTouchEvent(ev)
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // Refusing here stops the pager from dragging pages in a blocked direction.
        return if (isScrollAllowed()) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
