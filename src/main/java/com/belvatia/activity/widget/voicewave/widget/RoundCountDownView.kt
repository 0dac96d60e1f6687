/*
 * Circular countdown ring view. setDuration starts a TickCountDown, and each tick turns the
 * remaining time into sweepAngle, requests a redraw and passes the remaining milliseconds to
 * listener. onDraw paints the elapsed part with progressPaint clockwise from twelve o'clock and
 * the rest with remainPaint, while onMeasure fixes the view to a square. Restarting, cancelling or
 * detaching cancels the current timer, and restarting or detaching also drops its listener so
 * stale ticks change nothing.
 */
package com.belvatia.activity.widget.voicewave.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.belvatia.activity.R
import com.belvatia.activity.extensions.dpToPx
import com.belvatia.activity.utils.IntervalTimer

class RoundCountDownView @JvmOverloads constructor(
    context: Context,
    attrSet: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrSet, defStyle) {

    private val colorCorrect = Color.parseColor("#E0E0E0")
    private val colorCorrectTransparent = Color.parseColor("#CCCCCC")

    private val colorWrong = Color.parseColor("#6FC0FF")
    private val colorWrongTransparent = Color.parseColor("#3BA1FF")

    private var progressColor = Color.parseColor("#99FFFFFF")
    private var remainColor = Color.parseColor("#4CFFFFFF")

    private var strokeWidth = 5.dpToPx()
    private var diameter = 36.dpToPx()

    private var durationMillis = 30000L
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val remainPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val arcRect = RectF()
    private var sweepAngle = 0f
    private var timer: TickCountDown? = null
    /**
     * Receives the remaining milliseconds on every tick, and 0 when the timer finishes.
     */
    var listener: ((Long)->Unit)? = null

    init {
        val a = context.obtainStyledAttributes(attrSet, R.styleable.RoundCountDownView)
        progressColor = a.getColor(R.styleable.RoundCountDownView_progressColor, Color.parseColor("#99FFFFFF"))
        remainColor = a.getColor(R.styleable.RoundCountDownView_remainColor, Color.parseColor("#4CFFFFFF"))
        a.recycle()
        progressPaint.color = progressColor
        progressPaint.style = Paint.Style.STROKE
        progressPaint.strokeWidth = strokeWidth
        remainPaint.color = remainColor
        remainPaint.style = Paint.Style.STROKE
        remainPaint.strokeCap = Paint.Cap.ROUND
        remainPaint.strokeWidth = strokeWidth
    }

    /**
     * A null argument keeps that color unchanged. Color.parseColor throws IllegalArgumentException
     * on a string it cannot parse.
     */
    fun setProgressColor(progressColorHex: String?, remainColorHex: String?) {
        progressColorHex?.let {
            progressColor = Color.parseColor(it)
            progressPaint.color = progressColor
        }
        remainColorHex?.let {
            remainColor = Color.parseColor(it)
            remainPaint.color = remainColor
        }
        postInvalidate()
    }

    /**
     * Setting a duration restarts the countdown immediately with the new length.
     */
    fun setDuration(duration: Long) {
        durationMillis = duration
        startTimer()
    }

    private fun startTimer() {
        // The old timer is cancelled and its listener detached before it is replaced, so it can no
        // longer change sweepAngle or call listener.
        timer?.cancel()
        timer?.clearListener()
        timer = TickCountDown(durationMillis, 30) {
            // The angle is the elapsed fraction times 360. With 30000 ms total and 7500 ms left,
            // (30000 − 7500) × 360 / 30000 = 270°. postInvalidate works from any thread.
            sweepAngle = (durationMillis - it) * 360f / durationMillis
            postInvalidate()
            listener?.invoke(it)
        }.apply { start() }
    }

    fun pause() {
        timer?.pause()
    }

    /**
     * Only zeroes the arc. A running timer sets sweepAngle again on its next tick.
     */
    fun resetProgress() {
        sweepAngle = 0f
        postInvalidate()
    }

    fun cancel() {
        timer?.cancel()
        sweepAngle = 0f
        postInvalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        timer?.cancel()
        timer?.clearListener()
        listener = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // −90° is twelve o'clock. The remaining arc starts where progress ends, so the two arcs
        // together always span 360°.
        canvas?.drawArc(arcRect, -90f, sweepAngle, false, progressPaint)
        canvas?.drawArc(arcRect, -90f + sweepAngle, 360f - sweepAngle, false, remainPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Insetting the rectangle by half the stroke width keeps the whole stroke inside the view
        // bounds.
        arcRect.left = strokeWidth / 2
        arcRect.top = strokeWidth / 2
        arcRect.right = diameter * 2 - strokeWidth / 2
        arcRect.bottom = diameter * 2 - strokeWidth / 2
        // The incoming measure specs are overridden, so the view is always a square of 2 ×
        // diameter, 72 dp by default.
        setMeasuredDimension((diameter * 2).toInt(), (diameter * 2).toInt())
    }

    /**
     * Adapts IntervalTimer to a single lambda that gets the remaining milliseconds, and 0 on
     * finish. clearListener cuts that link so later callbacks do nothing.
     */
    class TickCountDown(
        millisInFuture: Long,
        interval: Long,
        private var listener: ((Long) -> Unit)?
    ) : IntervalTimer(millisInFuture, interval) {

        override fun onTick(millisUntilFinished: Long) {
            listener?.invoke(millisUntilFinished)
        }

        override fun onFinish() {
            listener?.invoke(0)
        }

        fun clearListener() {
            listener = null
        }
    }
}
