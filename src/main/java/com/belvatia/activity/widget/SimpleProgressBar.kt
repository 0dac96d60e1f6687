/*
 * Draws a rounded track and animates a filled part toward a target width over one second.
 * setProgress posts its work to the view's queue, computes the target from the measured width, and
 * starts a ValueAnimator that moves progressRect.right and invalidates on every frame. When the
 * fill is no wider than the bar is tall, onDraw composites two circles in an offscreen layer
 * instead of drawing a rounded rectangle. Detaching the view cancels the animation.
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
import com.belvatia.activity.R.styleable

class SimpleProgressBar(
    context: Context,
    attrs: AttributeSet
) : View(context, attrs) {

    private var progressColor = 0

    private var trackColor = 0

    private var trackRect = RectF()

    private var progressRect = RectF()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

    private var progress = 0f

    private var maxValue = 0f

    private var viewWidth = 0f

    private var targetWidth = 0f

    private var viewHeight = 0f

    private var animator: ValueAnimator? = null

    /**
     * Current fill width. The next animation starts from it, so a new progress value continues
     * from where the bar is.
     */
    private var animatedWidth = 0f

    private var knobColor = Color.parseColor("#F7F8F9")

    init {
        val typedArray = context.obtainStyledAttributes(attrs, styleable.SimpleProgressBar)
        progressColor = typedArray.getColor(1, Color.parseColor("#FFC057"))
        trackColor = typedArray.getColor(0, Color.parseColor("#E1E3E5"))
        typedArray.recycle()
        paint.style = Paint.Style.FILL
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = trackColor
        canvas?.drawRoundRect(trackRect, viewHeight / 2, viewHeight / 2, paint)
        if (animatedWidth <= viewHeight) {

            // The offscreen layer, bounded by progressRect, lets SRC_IN composite against the knob
            // circle alone rather than against the track underneath.
            var layerId = canvas?.saveLayer(progressRect.left, progressRect.top, progressRect.right, progressRect.bottom, paint, Canvas.ALL_SAVE_FLAG)

            paint.color = knobColor
            canvas?.drawCircle(progressRect.right - viewHeight / 2, viewHeight / 2, viewHeight / 2, paint)

            paint.xfermode = xfermode
            paint.color = progressColor
            // With SRC_IN, the progress colour lands only where the layer already holds knob
            // pixels.
            canvas?.drawCircle(viewHeight / 2, viewHeight / 2, viewHeight / 2, paint)

            // The paint is shared, so the xfermode is cleared before later draws use it.
            paint.xfermode = null
            layerId?.let {
                canvas?.restoreToCount(it)
            }
        } else {
            paint.color = progressColor
            canvas?.drawRoundRect(progressRect, viewHeight / 2, viewHeight / 2, paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()
        trackRect.left = 0f
        trackRect.top = 0f
        trackRect.right = viewWidth
        trackRect.bottom = viewHeight
    }

    /**
     * Runs on the view's message queue rather than immediately. Example: width 200, height 10, max
     * 100, progress 30 gives a target of 60. Progress 2 gives 4, which is raised to 10, so the
     * fill is never narrower than a full circle.
     */
    fun setProgress(newMax: Float, newProgress: Float) {
        post {
            maxValue = newMax
            this.progress = newProgress
            targetWidth = viewWidth * (newProgress / newMax)
            if (targetWidth < viewHeight) {
                targetWidth = viewHeight
            }
            trackRect.left = 0f
            trackRect.top = 0f
            trackRect.right = viewWidth
            trackRect.bottom = viewHeight
            progressRect.left = 0f
            progressRect.top = 0f
            // Starts from the current animated width, so the first frame does not jump.
            progressRect.right = animatedWidth
            progressRect.bottom = viewHeight
            startAnimation()
        }
    }

    private fun startAnimation() {
        animator = ValueAnimator.ofFloat(animatedWidth, targetWidth)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 1000
        animator?.addUpdateListener {
            animatedWidth = it.animatedValue as Float
            progressRect.right = animatedWidth
            invalidate()
        }
        animator?.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {

            }

            // Snaps the rect to the target. cancelAnimation removes listeners before cancelling,
            // so this does not run through that path.
            override fun onAnimationCancel(animation: Animator?) {
                progressRect.right = targetWidth
            }

        })
        animator?.start()
    }

    /**
     * Listeners are removed first, so cancelling fires no update or cancel callbacks after the
     * view is detached.
     */
    fun cancelAnimation() {
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
    }

}
