/*
 * Draws a vertical, rounded progress bar whose gradient fill grows upward from the bottom.
 * onMeasure stores the measured size, and setProgress turns a 0..100 value into a pixel offset
 * from the top and invalidates. onDraw then paints a rounded background, an inset rounded layer,
 * and the gradient fill below that offset.
 */
package com.belvatia.activity.widget.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.utils.DimensionUtils

class VideoPanelVerProgress(context: Context, attributeSet: AttributeSet) : View(context, attributeSet) {

    private var viewWidth = 0
    private var viewHeight = 0f
    private var paint = Paint()
    private var rect = RectF()
    private var progressValue = 0f
    /**
     * Inset of the inner layers on every side: 1.5 dp converted to pixels.
     */
    private val strokeWidth = DimensionUtils.dpToPx(1.5f).toFloat()

    init {
        paint.isAntiAlias = true
        paint.strokeWidth = strokeWidth
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The corner radius is half the width, so the ends are fully round. Integer division drops
        // the half pixel for odd widths.
        val circleCorner = (viewWidth / 2)

        paint.color = Color.parseColor("#F9F9F9")
        rect.set(0f, 0f, viewWidth.toFloat(), viewHeight)
        canvas?.drawRoundRect(rect, circleCorner.toFloat(), circleCorner.toFloat(), paint)

        paint.color = Color.parseColor("#F9F9F9")
        rect.set(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth)
        canvas?.drawRoundRect(rect, circleCorner.toFloat(), circleCorner.toFloat(), paint)

        // The gradient spans the inner rect diagonally and does not change with progress, so a
        // shorter fill shows only the lower part of it.
        val gradient = LinearGradient(strokeWidth, strokeWidth, viewWidth - strokeWidth, viewHeight - strokeWidth, Color.parseColor("#FFC757"), Color.parseColor("#FF7C64"), Shader.TileMode.MIRROR)

        paint.shader = gradient
        paint.color = Color.parseColor("#FFFFFF")
        // Clamps the top of the fill so it never passes the inner bottom edge; at value 0 the fill
        // has zero height.
        val finalValue = if (strokeWidth + progressValue >= viewHeight - strokeWidth) {
            viewHeight - strokeWidth
        } else {
            strokeWidth + progressValue
        }
        rect.set(strokeWidth, finalValue, viewWidth - strokeWidth, viewHeight - strokeWidth)
        canvas?.drawRoundRect(rect, circleCorner.toFloat(), circleCorner.toFloat(), paint)
        paint.shader = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        viewHeight = measuredHeight.toFloat()
        viewWidth = measuredWidth
    }

    fun setProgress(value: Int, complete: () -> Unit) {
        // For example, a height of 200 and a value of 75 give an offset of 200/100*25 = 50, so the
        // fill starts 50 px plus the stroke from the top and covers the lower three quarters.
        // complete runs on every call with a value of 0 or less.
        this@VideoPanelVerProgress.progressValue = viewHeight / 100 * (100 - value)
        invalidate()
        if (value <= 0f) {
            complete()
        }
    }
}
