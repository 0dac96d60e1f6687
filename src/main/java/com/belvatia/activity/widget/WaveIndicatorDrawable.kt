package com.belvatia.activity.widget

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * VoiceTrumpetView's playing look: three vertical bars of the given width and spacing, centred in
 * the bounds. While running, each bar's height rises and falls, the three out of step.
 */
class WaveIndicatorDrawable(color: Int, private val barWidth: Float, private val barSpacing: Float) : Drawable(), Animatable {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = color
        style = Paint.Style.FILL
    }

    /**
     * 0..1 over one cycle; each bar is offset by a third of the cycle.
     */
    private var phase = 0f

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 900
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            phase = it.animatedValue as Float
            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val total = barWidth * 3 + barSpacing * 2
        var left = b.exactCenterX() - total / 2
        val maxHeight = b.height().toFloat()
        for (i in 0 until 3) {
            // Stopped, the bars stand at 1/3, 2/3 and full height.
            val fraction = if (animator.isRunning) {
                val p = (phase + i / 3f) % 1f
                0.3f + 0.7f * (if (p < 0.5f) p * 2 else (1 - p) * 2)
            } else {
                (i + 1) / 3f
            }
            val h = maxHeight * fraction
            val top = b.exactCenterY() - h / 2
            canvas.drawRoundRect(left, top, left + barWidth, top + h, barWidth / 2, barWidth / 2, paint)
            left += barWidth + barSpacing
        }
    }

    override fun start() {
        if (!animator.isStarted) animator.start()
    }

    override fun stop() {
        animator.cancel()
        phase = 0f
        invalidateSelf()
    }

    override fun isRunning(): Boolean = animator.isRunning

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
