package com.belvatia.activity.widget.sketch

import android.graphics.Path

/**
 * One stroke drawn on the scratch pad: its path and the colour and width it was drawn with.
 */
class StrokeRecord(val color: Int, val width: Float) {

    val path = Path()

    fun start(x: Float, y: Float) {
        path.moveTo(x, y)
    }

    fun lineTo(x: Float, y: Float) {
        path.lineTo(x, y)
    }
}
