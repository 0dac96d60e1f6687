/*
 * Draws a rounded horizontal progress bar and animates its filled part toward a requested value.
 * setProgress clamps the request to maxProgress. It then either redraws at once or hands a range
 * to animateProgress, whose ValueAnimator updates animatedProgress and progressRect on every frame
 * and calls invalidate so onDraw repaints. progressValue holds the last settled value and changes
 * only when an animation ends or a reset happens. The complete flag keeps the finish callback to
 * one call per reach of maxProgress, and widths only mean something once onMeasure has stored the
 * measured size.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.belvatia.activity.utils.DimensionUtils

class LinearProgressView(context: Context, attrs: AttributeSet): View(context, attrs) {

    /**
     * Receives one notification when an animation ends with the target at maxProgress.
     */
    interface ProgressCallback {
        fun onComplete()
    }

    private val animDuration = 1000L

    /**
     * Every width is scaled against this: with 300 and a 600px wide view, progress 150 fills
     * 300px.
     */
    var maxProgress = 300L
    var duration = animDuration
    var progressCallback: ProgressCallback? = null

    private var viewWidth = 0f
    private var viewHeight = 0f
    private var radius = 0f

    private var animFrom = 0L
    private var animTo = 0L

    /**
     * Last settled progress, used as the start point of the next animation.
     */
    private var progressValue = 0L
    /**
     * Requested value after clamping to maxProgress.
     */
    private var targetProgress = 0L
    /**
     * Value currently drawn; it changes on each animation frame and is reused by onMeasure to size
     * progressRect.
     */
    private var animatedProgress = 0L
    /**
     * Set once the callback has fired, so a repeated end at maxProgress does not fire it again;
     * setProgress clears it.
     */
    private var complete = false

    private var animator: ValueAnimator? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val backgroundRect = RectF()
    private val progressRect = RectF()
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private val strokeWidth = DimensionUtils.dpToPx(1.5f)

    private val progressColor = Color.parseColor("#FF7C64")
    private val backgroundColor = Color.parseColor("#33FF7C64")

    init {
        paint.style = Paint.Style.FILL
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeJoin = Paint.Join.ROUND
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (animator?.isRunning == true) animator?.cancel()
        progressCallback = null
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = backgroundColor
        canvas?.drawRoundRect(backgroundRect, radius, radius, paint)

        paint.color = progressColor
        // Small dot with a radius of the 1.5dp stroke width, marking the end of the track at its
        // right edge.
        canvas?.drawCircle(backgroundRect.right - radius, radius, strokeWidth.toFloat(), paint)

        val progressRight = progressRect.right
        // A fill no wider than the bar's height is too short for a round rect, so it is drawn as
        // the overlap of two circles clipped to the fill's bounds. Example: height 20 gives radius
        // 10, and a fill width of 12 puts the circles' centres at 2 and 10, showing only their
        // shared area inside 0..12.
        if (progressRight <= radius * 2) {
            val layerId = canvas?.saveLayer(progressRect.left, progressRect.top, progressRight, progressRect.bottom, paint, Canvas.ALL_SAVE_FLAG)
            paint.color = Color.WHITE
            canvas?.drawCircle(progressRect.right - radius, radius, radius, paint)
            paint.color = progressColor
            // SRC_IN keeps this circle's colour only where the white circle already drew in the
            // layer, which leaves the intersection.
            paint.xfermode = xfermode
            canvas?.drawCircle(radius, radius, radius, paint)
            // Reset so later draws with the shared paint are not composited.
            paint.xfermode = null
            layerId?.apply { canvas?.restoreToCount(layerId) }
        } else {
            canvas?.drawRoundRect(progressRect, radius, radius, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()
        // Half the height gives fully rounded ends.
        radius = viewHeight / 2
        paint.strokeWidth = viewHeight
        backgroundRect.left = 0f
        backgroundRect.right = viewWidth
        backgroundRect.top = 0f
        backgroundRect.bottom = viewHeight
        progressRect.left = 0f
        progressRect.top = 0f
        // Restores the current fill after a re-measure, e.g. animatedProgress 150 of 300 across
        // 600px puts the right edge at 300.
        progressRect.right = animatedProgress * viewWidth / maxProgress
        progressRect.bottom = viewHeight
    }

    fun setProgress(progress: Long) {
        // Example: 400 with maxProgress 300 becomes 300.
        targetProgress = if (progress > maxProgress) maxProgress else progress
        // Drops any in-flight drawn value back to the settled one before a branch is picked.
        animatedProgress = progressValue
        if (animatedProgress <= maxProgress) complete = false
        progressRect.right = progressValue * viewWidth / maxProgress
        // An equal target redraws in place, a higher one animates from the settled value, and a
        // target of zero resets without animation.
        when {
            progressValue == targetProgress -> {
                animatedProgress = progressValue
                progressRect.right = progressValue * viewWidth / maxProgress
                invalidate()
            }
            progressValue < targetProgress -> {
                animateProgress(progressValue, targetProgress)
            }
            targetProgress == 0L -> {
                progressValue = 0L
                animatedProgress = progressValue
                progressRect.right = progressValue * viewWidth / maxProgress
                invalidate()
            }
        }
    }

    private fun animateProgress(from: Long, to: Long) {
        if (animator?.isRunning == true) {
            // A request for the range already running is ignored, so repeated calls do not restart
            // the animation from its beginning.
            if (from == animFrom && animTo == to) {
                return
            }
            animator?.cancel()
        }
        animFrom = from
        animTo = to
        animator = ValueAnimator.ofFloat(from.toFloat(), to.toFloat())
        animator?.interpolator = LinearInterpolator()
        animator?.duration = duration
        animator?.addUpdateListener {
            animatedProgress = (it.animatedValue as Float).toLong()
            progressRect.right = animatedProgress * viewWidth / maxProgress
            invalidate()
        }
        animator?.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator?) {
                // Snaps the fill to the latest target; cancel is followed by onAnimationEnd, which
                // then settles progressValue.
                progressRect.right = targetProgress * viewWidth / maxProgress
            }

            override fun onAnimationEnd(animation: Animator?) {
                // The complete flag limits the callback to one call until setProgress clears it.
                if (!complete && targetProgress == maxProgress) {
                    progressCallback?.onComplete()
                    complete = true
                }
                progressValue = targetProgress
            }
        })
        animator?.start()
    }

}
