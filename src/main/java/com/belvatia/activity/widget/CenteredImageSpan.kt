/*
 * An ImageSpan that centers its drawable vertically on the text's middle, both when drawing it and
 * when reporting line metrics, and adds extraWidth pixels after it. Both methods read the
 * drawable's bounds, so these must be set before the span is measured or drawn.
 */
package com.belvatia.activity.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

class CenteredImageSpan(drawable: Drawable, private val extraWidth: Int) : ImageSpan(drawable) {

    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float,
        top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val b = drawable
        canvas.save()
        var fm: Paint.FontMetricsInt = paint.getFontMetricsInt()
        // center the drawable vertically on the text's center line
        var transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (b.bounds.bottom - b.bounds.top) / 2
        canvas.translate(x, transY.toFloat())
        b.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val drawable = drawable!!
        val rect: Rect = drawable.bounds
        if (fm != null) {
            val paintFm: Paint.FontMetricsInt = paint.fontMetricsInt
            val fontHeight = paintFm.descent - paintFm.ascent
            val drHeight = rect.bottom - rect.top
            val centerY = paintFm.ascent + fontHeight / 2

            // The line metrics span the drawable's height around the font's center, so a drawable
            // taller than the text makes the line taller.
            fm.ascent = centerY - drHeight / 2
            fm.top = fm.ascent
            fm.descent = centerY + drHeight / 2
            fm.bottom = fm.descent
        }
        // The advance is the bounds' right edge plus extraWidth, which equals the drawable's width
        // plus extraWidth when its bounds start at 0.
        return rect.right + extraWidth
    }
}
