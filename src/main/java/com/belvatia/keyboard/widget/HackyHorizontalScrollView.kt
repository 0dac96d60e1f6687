/*
 * Horizontal scroll view that also reports taps. A touch listener records where the finger went
 * down and cancels the pending tap once horizontal drift passes the threshold. When the finger
 * lifts, it calls clickListener only if the tap is still pending.
 */
package com.belvatia.keyboard.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView
import kotlin.math.abs

@SuppressLint("ClickableViewAccessibility")
class HackyHorizontalScrollView @JvmOverloads constructor(context: Context,
                                marginAttrs: AttributeSet? = null,
                                defStyleAttr: Int = 0): HorizontalScrollView(context, marginAttrs, defStyleAttr) {

    private var downX = 0f

    /**
     * Reset to true on every ACTION_DOWN; only ACTION_MOVE clears it.
     */
    private var tapPending = true

    var clickListener: ((View) -> Unit)? = null

    init {
        // A touch counts as a click unless the finger moved more than 5 px horizontally
        setOnTouchListener(object : OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        downX = event.x
                        tapPending = true
                    }
                    MotionEvent.ACTION_UP -> {
                        if (tapPending) {
                            clickListener?.invoke(this@HackyHorizontalScrollView)
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        // Drift is measured from the down point, not the last move. For example,
                        // after a down at 100, a move to 106 cancels the tap and a move to 104
                        // does not.
                        if (abs(event.x - downX) > 5) {
                            tapPending = false
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own scrolling still
                // runs.
                return false
            }

        })
    }

}
