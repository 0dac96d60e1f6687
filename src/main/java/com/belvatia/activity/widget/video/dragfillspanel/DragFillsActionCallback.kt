/*
 * Receives drag steps, releases with velocity and position changes; onPositionChanged does nothing
 * unless overridden.
 */
package com.belvatia.activity.widget.video.dragfillspanel

import android.view.View

interface DragFillsActionCallback {
    fun onDragging(view: View)
    fun onReleased(view: View, xVel: Float, yVel: Float)
    fun onPositionChanged() {}
}
