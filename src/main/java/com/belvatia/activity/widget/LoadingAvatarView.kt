/*
 * Draws a light grey disc with three darker dots in a row, each pulsing in size and opacity in a
 * staggered wave. Six infinite ValueAnimators, two per dot, write into the scales and alphas
 * arrays and request redraws, and onDraw reads those arrays. The animators are created and started
 * from onFinishInflate and ended on detach. Their update listeners are kept in listenerMap so they
 * can be attached at start.
 */
package com.belvatia.activity.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class LoadingAvatarView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private val dotCount = 3
    private var initialized = false
    private val initialScale = 1.0f
    private val initialAlpha = 255

    private val backgroundColor = Color.parseColor("#F7F8F9")
    private val dotColor = Color.parseColor("#A9AFB3")

    private var animators: ArrayList<ValueAnimator>? = null
    /**
     * One entry per dot. The arrays are sized by hand, so they must grow along with dotCount.
     */
    private val scales = floatArrayOf(initialScale, initialScale, initialScale)
    private val alphas = intArrayOf(initialAlpha, initialAlpha, initialAlpha)
    /**
     * Listeners wait here instead of on the animators until startAnimators attaches them, because
     * stopAnimators strips them from the animators.
     */
    private val listenerMap = HashMap<ValueAnimator, ValueAnimator.AnimatorUpdateListener>()
    private val paint: Paint

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
    }

    /**
     * Within this class only this path starts the animators, and the isAnimating check prevents a
     * second start.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        ensureAnimators()

        if (animators == null) {
            return
        }

        if (this.isAnimating()) {
            return
        }

        startAnimators()

        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        paint.color = backgroundColor
        canvas?.drawCircle(width * 1f / 2, height * 1f / 2, width * 1f / 2, paint)

        // The integer division happens before conversion, so a width of 100 gives a dot radius of
        // 6 while the disc radius is 50.
        val radius = (width / 16).toFloat()
        paint.color = dotColor


        for (i in 0 until dotCount) {
            canvas?.save()
            val (x, y) = computeDotCenter(width, height, i)
            // Translating to the dot centre before scaling makes each dot shrink around its own
            // centre instead of the canvas origin.
            canvas?.translate(x, y)
            canvas?.scale(scales[i], scales[i])
            paint.alpha = alphas[i]
            canvas?.drawCircle(0f, 0f, radius, paint)
            canvas?.restore()
        }
    }


    private fun createAnimators(): ArrayList<ValueAnimator> {
        val animators = ArrayList<ValueAnimator>()
        // Each dot starts 240 ms after the previous one, so the three pulses run one after another
        // as a wave.
        val delay = intArrayOf(0, 240, 480)

        for (index in 0 until dotCount) {
            val animator1 = ValueAnimator.ofFloat(1f, 0.4f, 1f)
            animator1.duration = 1000
            animator1.repeatCount = ValueAnimator.INFINITE
            animator1.startDelay = delay[index].toLong()
            putUpdateListener(animator1, object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    scales[index] = animation.animatedValue as Float
                    postInvalidate()
                }
            })

            // Alpha drops to 77 of 255, about 30% opacity, in step with the scale.
            val animator2 = ValueAnimator.ofInt(255, 77, 255)
            animator2.duration = 1000
            animator2.repeatCount = ValueAnimator.INFINITE
            animator2.startDelay = delay[index].toLong()
            putUpdateListener(animator2, object : ValueAnimator.AnimatorUpdateListener {
                override fun onAnimationUpdate(animation: ValueAnimator) {
                    alphas[index] = animation.animatedValue as Int
                    postInvalidate()
                }
            })
            animators.add(animator1)
            animators.add(animator2)
        }

        return animators
    }

    private fun ensureAnimators() {
        if (initialized) return

        animators = createAnimators()
        initialized = true
    }

    // only the first animator is checked, all of them are started together
    private fun isAnimating(): Boolean {
        if (animators != null) {
            for (animator in animators!!) {
                return animator.isStarted
            }
        }
        return false
    }

    private fun startAnimators() {
        animators?.forEach {
            listenerMap[it]?.also { listener ->
                it.addUpdateListener(listener)
            }
            it.start()
        }
    }

    private fun stopAnimators() {
        animators?.forEach {
            if (it.isStarted) {
                // The listeners are removed first so that end(), which jumps to the final value,
                // does not post one more redraw.
                it.removeAllUpdateListeners()
                it.end()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimators()
    }

    private fun putUpdateListener(
        animator: ValueAnimator,
        listener: ValueAnimator.AnimatorUpdateListener
    ) {
        listenerMap[animator] = listener
    }

    /**
     * Splits the width into dotCount + 1 equal parts and centres the dots vertically. A width and
     * height of 96 give centres at x 24, 48 and 72, with y 48.
     */
    private fun computeDotCenter(width: Int, height: Int, index: Int): Point {
        return Point(width * (index + 1f) / (dotCount + 1), height * 1f / 2)
    }

    data class Point(var x: Float, var y: Float)
}
