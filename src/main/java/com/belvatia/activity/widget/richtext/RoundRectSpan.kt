/*
 * Draws a light blue rounded rectangle behind a text range, 40dp tall and centred in its line,
 * with corners of 7dp. getSize makes room by widening the line's font metrics and stores the width
 * that draw later reuses for the rectangle's right edge.
 */
package com.belvatia.activity.widget.richtext

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import com.belvatia.activity.utils.DimensionUtils
import kotlin.math.ceil

class RoundRectSpan(private val context: Context?,
                    label: String?,
                    private val startIndex: Int,
                    private val endIndex: Int) : ReplacementSpan() {

    private var top = 0
    private var bottom = 0
    private var width = 0
    private var left = 0f
    private var right = 0f
    private var rect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#dff2ff")
    }

    private fun dpToPx(dp: Int) = (dp * (context?.resources?.displayMetrics?.density ?: 0f) + 0.5f).toInt()

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int,
                      x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // only the first segment of the span draws the background
        if (start != startIndex) return
        // Gap splits the slack around a 40dp box, so the box sits centred whatever the line
        // height.
        val gap = (bottom - top - dpToPx(40)) / 2
        this.top = top + gap
        this.bottom = bottom - gap
        this.left = x + dpToPx(5)
        this.right = x + width - dpToPx(5)
        rect = RectF(left, this.top.toFloat(), right, this.bottom.toFloat())
        canvas.drawRoundRect(rect, DimensionUtils.dpToPx(7f).toFloat(), DimensionUtils.dpToPx(7f).toFloat(), this.paint)
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        if (context == null || start != startIndex || end != endIndex) return 0
        fm?.run {
            val height = ceil((descent - ascent).toDouble()).toInt()
            // With a text height of 36 px and 40dp = 80 px at density 2, gap is 22, and each side
            // grows by 22 + 4 = 26 px.
            val gap = ((dpToPx(40) - height) * 1.0f / 2).toInt()
            ascent -= gap + dpToPx(2)
            descent += gap + dpToPx(2)
            top = ascent
            bottom = descent
        }
        // Text width plus 44dp of horizontal room, capped at the screen width minus 48dp.
        width = (paint.measureText(text, startIndex, endIndex) + dpToPx(44)).toInt()
        if (width > context.resources.displayMetrics.widthPixels - dpToPx(48)) {
            width =  context.resources.displayMetrics.widthPixels - dpToPx(48)
        }
        return width
    }
}
