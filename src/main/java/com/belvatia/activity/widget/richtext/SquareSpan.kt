/*
 * Reserves a fixed 30dp slot in the text and makes the line at least 27dp tall, drawing nothing
 * itself; draw instead reports a 27dp square, vertically centred in the line, to an optional
 * listener.
 */
package com.belvatia.activity.widget.richtext

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.belvatia.activity.utils.DimensionUtils

class SquareSpan : ReplacementSpan() {

    private val iconSize = 27f
    private val iconMargin = 3f
    private val spanWidth = DimensionUtils.dpToPx(iconSize + iconMargin)

    private var rectListener: RectListener? = null

    private val paint = Paint().apply {
        textSize = DimensionUtils.spToPx(18f).toFloat()
        descent()
        ascent()
    }

    override fun draw(canvas: Canvas?, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint?) {
        if (paint != null) {
            // Half the spare height, used to centre the square between the line's top and bottom.
            val diff = (bottom - top - DimensionUtils.dpToPx(iconSize)) * 1.0f / 2
            val rect = RectF(x, top + diff, x + DimensionUtils.dpToPx(iconSize), bottom - diff)
            rectListener?.onRectReady(rect)
        }
    }

    override fun getSize(paint: Paint?, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        fm?.run {
            val height = bottom - top
            val needHeight = DimensionUtils.dpToPx(iconSize)
            if (height < needHeight) {
                // diff is negative here, so a 30 px line that needs 40 px gets its top moved 5 px
                // higher and its bottom 5 px lower.
                val diff = ((height - needHeight) * 1.0f / 2).toInt()
                top += diff
                bottom -= diff
            }
        }
        return spanWidth
    }

    interface RectListener {
        fun onRectReady(rect: RectF)
    }
}
