/*
 * Draws two concentric stroked rings and can pulse the outer one. The inner ring stays at
 * minRadius, while startAnimation drives outerRadius from minRadius to maxRadius once a second,
 * repeating forever and redrawing on each frame. stopAnimation, also called on detach, halts the
 * pulse and leaves the outer ring at its last radius.
 */
package com.belvatia.activity.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import com.belvatia.activity.R.styleable
import com.belvatia.activity.utils.DimensionUtils

class CircleView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet ) : View(context, attributeSet) {

    private val primaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val secondaryPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val padding: Int

    private var minRadius: Float
    private var maxRadius: Float
    private var innerRadius: Float
    private var outerRadius: Float

    private var animator: ValueAnimator? = null

    private var size = 44
    private var primaryColor = Color.parseColor("#FFD31D")
    private var secondaryColor = Color.parseColor("#66ffd31d")

    init {
        padding = 1

        val typedArray = context.obtainStyledAttributes(attributeSet, styleable.CircleView)
        // Attribute indexes 0 to 2 give the diameter in dp and the two ring colours; the fallbacks
        // match the field defaults.
        size = typedArray.getInteger(0, 44)
        primaryColor = typedArray.getColor(1, Color.parseColor("#FFD31D"))
        secondaryColor = typedArray.getColor(2, Color.parseColor("#66ffd31d"))
        typedArray.recycle()

        primaryPaint.color = primaryColor
        primaryPaint.style = Paint.Style.STROKE
        primaryPaint.strokeWidth = DimensionUtils.dpToPx(2f).toFloat()

        secondaryPaint.color = secondaryColor
        secondaryPaint.style = Paint.Style.STROKE
        secondaryPaint.strokeWidth = DimensionUtils.dpToPx(1.5f).toFloat()

        // The inner radius is half the size plus padding, converted from dp. With the default size
        // 44 that is 23 dp, and the pulse adds 3 dp more, reaching 26 dp.
        minRadius = DimensionUtils.dpToPx(size / 2.0f + padding).toFloat()
        maxRadius = minRadius + DimensionUtils.dpToPx(padding * 3.0f).toFloat()
        innerRadius = minRadius
        outerRadius = maxRadius
    }

    fun stopAnimation() {
        animator?.also {
            // Listeners are removed first, so cancel and end, which push a final value, can no
            // longer change outerRadius or trigger a redraw.
            it.removeAllUpdateListeners()
            it.cancel()
            it.end()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val centerX =  width / 2.0f
        val centerY = height / 2.0f
        canvas?.drawCircle(centerX, centerY, innerRadius, primaryPaint)
        canvas?.drawCircle(centerX, centerY, outerRadius, secondaryPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun startAnimation() {
        // Stopping first keeps at most one animator driving outerRadius.
        stopAnimation()
        animator = ValueAnimator.ofFloat(minRadius, maxRadius)
        animator?.also {
            it.duration = 1000L
            it.repeatCount = ValueAnimator.INFINITE
            it.interpolator = LinearInterpolator()
            it.addUpdateListener {
                // A value that is not a Float falls back to maxRadius; postInvalidate schedules
                // onDraw with the new radius.
                val value = it.animatedValue as? Float
                outerRadius = value ?: maxRadius
                postInvalidate()
            }
            it.start()
        }
    }

}
