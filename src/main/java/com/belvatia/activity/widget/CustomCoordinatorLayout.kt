/*
 * On each touch release, tells onTouchUpListener whether the finger ended at or above where it
 * went down, then passes every event on to CoordinatorLayout unchanged.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.coordinatorlayout.widget.CoordinatorLayout

class CustomCoordinatorLayout(context: Context, attributeSet: AttributeSet) :
        CoordinatorLayout(context, attributeSet) {

    var onTouchUpListener: ((isTouchUp: Boolean) -> Unit)? = null

    /**
     * The y of the last ACTION_DOWN, in this view's coordinates.
     */
    var startY = 0f

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
            }
            MotionEvent.ACTION_UP -> {
                // For example, down at 400 and up at 350 gives true, while up at 450 gives false.
                onTouchUpListener?.invoke(event.y <= startY)
            }
        }
        return super.dispatchTouchEvent(event)
    }
}
