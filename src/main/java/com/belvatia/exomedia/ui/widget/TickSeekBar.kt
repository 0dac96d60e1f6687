package com.belvatia.exomedia.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * The controls' seek bar; it also marks the given positions (the in-video questions) with dots.
 * Progress and ticks are in milliseconds of the media.
 */
class TickSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    private val tickPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFC757") }
    private val ticks = ArrayList<Int>()

    fun setTicks(positions: List<Int>) {
        ticks.clear()
        ticks.addAll(positions)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (max <= 0) return
        val trackWidth = width - paddingLeft - paddingRight
        val radius = height / 8f
        ticks.filter { it in 0..max }.forEach {
            canvas.drawCircle(paddingLeft + trackWidth * it.toFloat() / max, height / 2f, radius, tickPaint)
        }
    }
}
