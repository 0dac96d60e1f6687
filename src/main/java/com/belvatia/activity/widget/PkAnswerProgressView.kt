/*
 * Draws a row of itemCount rounded pills that show per-item answer results. Each pill is a white
 * rounded track with an inset fill whose colour comes from the matching entry of answered. A 0
 * draws the wrong colour and a 1 the correct colour. Any other value, a null list or a missing
 * entry draws the unanswered colour. Sizes come from styled attributes, and the view always
 * measures itself to fit the row exactly, ignoring the parent's constraints.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import com.belvatia.activity.R
import com.belvatia.activity.utils.DimensionUtils

class PkAnswerProgressView(context: Context, attrs: AttributeSet): View(context, attrs) {

    private var itemCount = 5

    /**
     * Entry i holds the result for item i; entries at or beyond itemCount are never drawn.
     */
    var answered: List<Int>? = null
        set(value) {
            field = value
            invalidate()
        }

    private var itemWidth = DimensionUtils.dpToPx(20f)

    private var itemHeight = DimensionUtils.dpToPx(12f)

    private var borderWidth = DimensionUtils.dpToPx(2f)

    private var itemSpacing = DimensionUtils.dpToPx(4f)

    private var cornerRadius = 1f * itemHeight / 2 - 1f * borderWidth / 2

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val unansweredColor = Color.parseColor("#D0D1D3")
    private val correctColor = Color.parseColor("#00DEAB")
    private val wrongColor = Color.parseColor("#FF7C64")
    private val trackColor = Color.WHITE

    private var orientation = 0

    private val trackRect: RectF
    private val fillRect: RectF

    init {
        // Attributes are read by raw index into the styleable array, so each index depends on that
        // array's order.
        context.obtainStyledAttributes(attrs, R.styleable.PkAnswerProgressView).apply {
            itemCount = getInt(1, 5)
            orientation = getInt(2, 0)
            itemWidth = getDimensionPixelSize(5, DimensionUtils.dpToPx(20f))
            itemHeight = getDimensionPixelSize(3, DimensionUtils.dpToPx(12f))
            borderWidth = getDimensionPixelSize(0, DimensionUtils.dpToPx(2f))
            itemSpacing = getDimensionPixelSize(4, DimensionUtils.dpToPx(4f))
            recycle()
        }

        // Recomputed here because the initializer ran with the default sizes; with itemHeight 36
        // and borderWidth 6, the fill corners get radius 15 while the track uses 18.
        cornerRadius = 1f * itemHeight / 2 - 1f * borderWidth / 2

        paint.style = Paint.Style.FILL

        trackRect = RectF(0f, 0f, itemWidth.toFloat(), itemHeight.toFloat())
        fillRect = RectF(borderWidth.toFloat(), borderWidth.toFloat(), (itemWidth - borderWidth).toFloat(), (itemHeight - borderWidth).toFloat())
    }

    /**
     * Only x varies. Orientation 0 places item 0 at the left, and any other value mirrors the row:
     * with 5 items 60 px wide and 12 px apart, item 0 sits at x 288.
     */
    private fun computeItemBounds(index: Int): Point {
        val point = Point(0f, 0f)

        if (orientation == 0) {
            point.x = 1f * index * (itemWidth + itemSpacing)
        } else {
            point.x = 1f * (itemCount - index - 1) * (itemWidth + itemSpacing)
        }
        return point
    }

    override fun onDraw(canvas: Canvas?) {
        for (i in 0 until itemCount) {
            val point = computeItemBounds(i)
            val code = if (answered == null || i >= answered!!.size) {
                2
            } else {
                answered!![i]
            }

            val color = when(code) {
                0 -> {
                    wrongColor
                }
                1 -> {
                    correctColor
                }
                else -> unansweredColor
            }

            // Each item is drawn at the origin after translating, so both rects stay fixed and
            // save/restore undoes the shift.
            canvas?.save()

            canvas?.translate(point.x, point.y)

            paint.color = trackColor

            canvas?.drawRoundRect(trackRect, 1f * itemHeight / 2, 1f * itemHeight / 2, paint)

            paint.color = color

            canvas?.drawRoundRect(fillRect, cornerRadius, cornerRadius, paint)

            canvas?.restore()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With 5 items 60 px wide and 12 px spacing, the width is 5*60 + 4*12 = 348.
        val rw = itemWidth * itemCount + (itemCount - 1) * itemSpacing
        setMeasuredDimension(rw, itemHeight)
    }

    data class Point(
        var x: Float,
        val y: Float
    )
}
