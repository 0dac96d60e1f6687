/*
 * Draws a horizontal bar as two closed paths: a track with its own radius for each corner, filled
 * with one color, and a progress part filled with a left-to-right gradient. onMeasure records the
 * view size. setProgress turns progress/maxProgress into a target width and rebuilds the track
 * path. It then either builds the progress path at once or starts a ValueAnimator that grows it
 * frame by frame. Both paths live in fields shared by setProgress, the animator and onDraw, and
 * onDraw only paints them. Colors and corner radii come from XML attributes, with dp-based
 * defaults.
 */
package com.belvatia.activity.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.belvatia.activity.R
import com.belvatia.activity.extensions.dpToPx

class GiftProgressBar(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var maxProgress: Float = 0f
    private var progress: Float = 0f

    private var viewWidth: Float = 0f
    private var viewHeight: Float = 0f

    /**
     * Width in pixels that the progress part should reach. setProgress keeps it at least
     * viewHeight so the semicircular end always fits.
     */
    private var targetWidth: Float = 0f
    private var animator: ValueAnimator? = null
    /**
     * Current width during an animation. Each setProgress resets it to 0, so every animated update
     * grows from the left edge.
     */
    private var animatedWidth: Float = 0f

    private var startColor: Int = Color.WHITE
    private var endColor: Int = Color.WHITE
    private var backgroundColor: Int = Color.WHITE

    /**
     * boundsRect spans the whole view and shapes the track. clipRect spans the progress part, and
     * its right value is the visible progress width.
     */
    private val boundsRect: RectF = RectF()
    private val clipRect: RectF = RectF()

    private val backgroundPath: Path = Path()
    private val progressPath: Path = Path()

    private val progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val backgroundPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Corner radii in pixels, where 0 draws a square corner (or a straight line at the top-left).
     */
    private var topLeftRadius: Int = 0
    private var bottomLeftRadius: Int = 0
    private var topRightRadius: Int = 0
    private var bottomRightRadius: Int = 0

    /**
     * The arc boxes are kept as fields and reused, so rebuilding the paths on every animation
     * frame allocates no RectF.
     */
    private val progressTopRightArc: RectF = RectF()
    private val progressBottomRightArc: RectF = RectF()
    private val progressTopLeftArc: RectF = RectF()
    private val progressBottomLeftArc: RectF = RectF()

    private val clipTopRightArc: RectF = RectF()
    private val clipBottomRightArc: RectF = RectF()

    init {
        val xferModeMargin = 9.dpToPx()
        val xferMode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        // Each attribute falls back to a dp-based default when absent. The typed array is recycled
        // once all values are read.
        context.obtainStyledAttributes(attrs, R.styleable.GiftProgressBar).also {
            backgroundColor = it.getColor(R.styleable.GiftProgressBar_gpbBackgroundColor, Color.parseColor("#331A1A1A"))
            startColor = it.getColor(R.styleable.GiftProgressBar_gpbProgressStartColor, Color.parseColor("#FE9B03"))
            endColor = it.getColor(R.styleable.GiftProgressBar_gpbProgressEndColor, Color.parseColor("#FC5D02"))
            val height = it.getDimensionPixelSize(R.styleable.GiftProgressBar_gpbProgressBarHeight, 9.dpToPx().toInt())
            topLeftRadius = it.getDimensionPixelSize(R.styleable.GiftProgressBar_gpbProgressTopLeftRadius, 10.dpToPx().toInt())
            bottomLeftRadius = it.getDimensionPixelSize(R.styleable.GiftProgressBar_gpbProgressBottomLeftRadius, 10.dpToPx().toInt())
            topRightRadius = it.getDimensionPixelSize(R.styleable.GiftProgressBar_gpbProgressTopRightRadius, 10.dpToPx().toInt())
            bottomRightRadius = it.getDimensionPixelSize(R.styleable.GiftProgressBar_gpbProgressBottomRightRadius, 10.dpToPx().toInt())
            it.recycle()
        }

        with(progressPaint) {
            style = Paint.Style.FILL
        }

        with(backgroundPaint) {
            color = backgroundColor
        }

    }

    /**
     * Stops the animator so its listener no longer rebuilds paths or invalidates a view that has
     * left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
    }

    /**
     * Only paints the prebuilt paths, with the progress path after the track so it covers it.
     * Before the first setProgress both paths are empty and nothing shows.
     */
    override fun onDraw(canvas: Canvas?) {
        canvas?.drawPath(backgroundPath, backgroundPaint)
        canvas?.drawPath(progressPath, progressPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Stored for setProgress, which sizes both paths from these values.
        viewWidth = measuredWidth.toFloat()
        viewHeight = measuredHeight.toFloat()
        boundsRect.apply {
            left = 0f
            top = 0f
            right = viewWidth
            bottom = viewHeight
        }
    }

    /**
     * progress：当前进度
     * maxProgress：最大进度
     * animate：是否执行动画，default true
     */
    fun setProgress(progress: Float, maxProgress: Float, animate: Boolean = true) {
        // The work is posted to the view's UI-thread queue, so the fields shared with the animator
        // and onDraw are changed on that thread.
        post {
            this.animatedWidth = 0f
            this.progress = progress
            this.maxProgress = maxProgress
            // Example with viewWidth 300 and viewHeight 20: progress 50 of 100 gives 150. Progress
            // 3 gives 9, which is raised to 20, so the bar is never narrower than a circle of its
            // height.
            targetWidth = viewWidth.times(progress.div(maxProgress))
            if (targetWidth < viewHeight) {
                targetWidth = viewHeight
            }
            boundsRect.apply {
                left = 0f
                top = 0f
                right = viewWidth
                bottom = viewHeight
            }
            clipRect.apply {
                left = 0f
                top = 0f
                // animatedWidth was just reset to 0, so the progress rectangle starts viewHeight
                // wide.
                right = if (animatedWidth <= viewHeight) viewHeight else animatedWidth
                bottom = viewHeight
            }

            // The track is traced clockwise from the top midpoint: top edge, top-right,
            // bottom-right, bottom edge, bottom-left, top-left, then back to the midpoint. arcTo
            // with forceMoveTo false joins each arc to the current point with a straight line.
            backgroundPath.apply {
                reset()
                //从中点开始
                moveTo(boundsRect.right.div(2), boundsRect.top)
                //top
                lineTo(boundsRect.right - topRightRadius, boundsRect.top)
                //右上角
                if (topRightRadius != 0) {
                    with(progressTopRightArc) {
                        left = boundsRect.right - (topRightRadius.times(2))
                        top = boundsRect.top
                        right = boundsRect.right
                        bottom = boundsRect.top + topRightRadius * 2
                    }
                    // Start angle 270 is the top of the oval, and the 90-degree sweep runs
                    // clockwise to its right side.
                    arcTo(progressTopRightArc, 270.0f, 90.0f, false)
                } else {
                    // boundsRect.top is 0, so this line reaches the right edge at bottom minus
                    // bottomRightRadius.
                    lineTo(boundsRect.right, boundsRect.top + boundsRect.bottom - bottomRightRadius)
                }
                //右下角
                if (bottomRightRadius != 0) {
                    with(progressBottomRightArc) {
                        left = boundsRect.right - bottomRightRadius.times(2)
                        top = boundsRect.bottom - bottomRightRadius * 2
                        right = boundsRect.right
                        bottom = boundsRect.bottom
                    }
                    arcTo(progressBottomRightArc, 0.0f, 90.0f, false)
                }
              //底部
                lineTo(boundsRect.left + bottomLeftRadius, boundsRect.bottom)
                //左下角
                if (bottomLeftRadius != 0) {
                    with(progressBottomLeftArc) {
                        left = boundsRect.left
                        top = boundsRect.bottom - bottomLeftRadius.times(2)
                        right = boundsRect.left + bottomLeftRadius.times(2)
                        bottom = boundsRect.bottom
                    }
                    arcTo(progressBottomLeftArc, 90.0f, 90.0f, false)
                }
                //左上角
                if (topLeftRadius != 0) {
                    with(progressTopLeftArc) {
                        left = boundsRect.left
                        top = boundsRect.top
                        right = boundsRect.left + topLeftRadius.times(2)
                        bottom = boundsRect.top + topLeftRadius * 2
                    }
                    arcTo(progressTopLeftArc, 180.0f, 90.0f, false)
                } else {
                    lineTo(boundsRect.left, boundsRect.top)
                }
                //回到上中点
                lineTo(boundsRect.right.div(2), boundsRect.top)
                close()
            }

            // Without animation, the progress part jumps straight to targetWidth and its gradient
            // is stretched over exactly that width.
            if (!animate) {
                clipRect.right = targetWidth
                progressPaint.shader = LinearGradient(0F, 0F, clipRect.right, 0F, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)
            }

            // Builds the progress path from clipRect. That is targetWidth when not animating, or
            // the starting width of viewHeight when animating.
            updateClipPath()

            if (animate) {
                startAnimator()
            } else {
                invalidate()
            }

        }
    }

    private fun startAnimator() {

        // Runs from animatedWidth (0 after setProgress) to targetWidth over one second at constant
        // speed.
        animator = ValueAnimator.ofFloat(animatedWidth, targetWidth)
        animator?.interpolator = LinearInterpolator()
        animator?.duration = 1000L

        animator?.addUpdateListener {
            animatedWidth = it.animatedValue as Float
            // Same floor as in setProgress. Keeping the width at least viewHeight keeps the
            // semicircle's box, which is viewHeight wide, from reaching past the left edge.
            clipRect.right = if (animatedWidth <= viewHeight) viewHeight else animatedWidth
            // The gradient is rebuilt each frame to span only the visible width, so the full
            // start-to-end color range shows at every length.
            progressPaint.shader = LinearGradient(0F, 0F, clipRect.right, 0F, intArrayOf(startColor, endColor), null, Shader.TileMode.CLAMP)

            updateClipPath()
            invalidate()
        }

        animator?.addListener(object : AnimatorListenerAdapter() {
            // cancelAnimation removes all listeners before cancelling, so this callback does not
            // run from there.
            override fun onAnimationCancel(animation: Animator?) {
                clipRect.right = targetWidth
            }

            override fun onAnimationEnd(animation: Animator?) {
            }
        })

        animator?.start()
    }

    //更新当前进度路径
    private fun updateClipPath() {

        // Rebuilds progressPath from clipRect in the same clockwise order as the track. At full
        // width, the right end uses the configured right radii so it matches the track. At any
        // other width, the right end is a semicircle made of two quarter arcs in a box viewHeight
        // wide and tall. The left corners always use the configured radii.
        progressPath.apply {
            reset()
            //从中点开始
            moveTo(clipRect.right.div(2), clipRect.top)
            //top
            if (clipRect.right == boundsRect.right) {
                //右上角
                if (topRightRadius != 0) {
                    // In this branch the top-right arc box is 2×topRightRadius wide but the full
                    // bar height tall, so the corner follows that oval.
                    lineTo(clipRect.right - topRightRadius * 2, clipRect.top)
                    clipTopRightArc.apply {
                        left = clipRect.right - topRightRadius * 2
                        top = clipRect.top
                        right = clipRect.right
                        bottom = clipRect.bottom
                    }
                    arcTo(clipTopRightArc, 270.0f, 90.0f, false)
                } else {
                    lineTo(clipRect.right, clipRect.top)
                    lineTo(clipRect.right, clipRect.bottom - bottomRightRadius)
                }

                if (bottomRightRadius != 0) {
                    clipBottomRightArc.apply {
                        left = clipRect.right - bottomRightRadius * 2
                        top = clipRect.bottom - bottomRightRadius * 2
                        right = clipRect.right
                        bottom = clipRect.bottom
                    }
                    arcTo(clipBottomRightArc, 0.0f, 90.0f, false)
                }
            } else {
                // Example with viewHeight 20 and width 150: the top edge ends at 140. The arcs in
                // the box from 130 to 150 then turn down the right side and reach the bottom at
                // 140.
                lineTo(clipRect.right - (viewHeight / 2), clipRect.top)
                clipTopRightArc.apply {
                    left = clipRect.right - viewHeight
                    top = clipRect.top
                    right = clipRect.right
                    bottom = clipRect.top + viewHeight
                }

                arcTo(clipTopRightArc, 270.0f, 90.0f, false)

                clipBottomRightArc.apply {
                    left = clipRect.right - viewHeight
                    top = clipRect.bottom - viewHeight
                    right = clipRect.right
                    bottom = clipRect.bottom
                }

                arcTo(clipBottomRightArc, 0.0f, 90.0f, false)
            }

            //底部
            lineTo(clipRect.left + bottomLeftRadius, clipRect.bottom)
            //左下角
            if (bottomLeftRadius != 0) {
                with(progressBottomLeftArc) {
                    left = clipRect.left
                    top = clipRect.bottom - bottomLeftRadius.times(2)
                    right = clipRect.left + bottomLeftRadius.times(2)
                    bottom = clipRect.bottom
                }
                arcTo(progressBottomLeftArc, 90.0f, 90.0f, false)
            }
            //左上角
            if (topLeftRadius != 0) {
                with(progressTopLeftArc) {
                    left = clipRect.left
                    top = clipRect.top
                    right = clipRect.left + topLeftRadius.times(2)
                    bottom = clipRect.top + topLeftRadius * 2
                }
                arcTo(progressTopLeftArc, 180.0f, 90.0f, false)
            } else {
                lineTo(clipRect.left, clipRect.top)
            }
            //回到上中点
            lineTo(clipRect.right.div(2), clipRect.top)
        }
        progressPath.close()
    }

    /**
     * Listeners are removed before cancel, so no update or cancel callback runs afterwards.
     */
    fun cancelAnimation() {
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator?.cancel()
    }
}
