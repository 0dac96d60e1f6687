/*
 * View helpers that ignore rapid repeated clicks, build ObjectAnimators for translation and alpha,
 * and set corner radii and colour through a Deformer.
 */
package com.belvatia.activity.extensions

import android.animation.ObjectAnimator
import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.animation.Interpolator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Ignores a click that comes within 500 ms of the previous click.
 */
fun <T, K : BaseViewHolder> BaseQuickAdapter<T, K>.setSafeOnItemClickListener(clickListener: BaseQuickAdapter.OnItemClickListener) {
    setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
        private var lastClickTime: Long = -1

        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (lastClickTime == -1L || SystemClock.uptimeMillis() - lastClickTime >= 500) {
                clickListener.onItemClick(adapter, view, position)
            }
            // The time updates even when a click is ignored. So taps at 0, 300 and 700 ms fire
            // only once, since 700 minus 300 is 400, which is under 500.
            lastClickTime = SystemClock.uptimeMillis()
        }
    })
}

/**
 * The default end is the measured width, read when the call runs, and it is 0 if the view is not
 * yet measured.
 */
fun View.varyTranslationX(
        from: Float = 0f,
        to: Float = measuredWidth * 1f,
        time: Long = 300,
        interpolator: Interpolator? = null
): ObjectAnimator {
    // ObjectAnimator finds the property by name through the view's setTranslationX setter.
    return ObjectAnimator.ofFloat(this, "TranslationX", from, to).apply {
        interpolator?.let { setInterpolator(it) }
        setDuration(time)
    }
}

/**
 * The defaults slide the view down from one full height above into place.
 */
fun View.varyTranslationY(
        from: Float = -measuredHeight * 1f,
        to: Float = 0f,
        time: Long = 300,
        interpolator: Interpolator? = null
): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, "TranslationY", from, to).apply {
        interpolator?.let { setInterpolator(it) }
        setDuration(time)
    }
}

/**
 * Extensions for View
 */
fun View.setSafeOnClickListener(clickListener: View.OnClickListener) {
    // Uses the same 500 ms rule as the item listener, and the time updates on every click.
    setOnClickListener(object : View.OnClickListener {
        private var lastClickTime: Long = -1
        override fun onClick(v: View?) {
            if (lastClickTime == -1L || SystemClock.uptimeMillis() - lastClickTime >= 500) {
                clickListener.onClick(v)
            }
            lastClickTime = SystemClock.uptimeMillis()
        }
    })
}

/**
 * The defaults fade the view from opaque to fully transparent over 300 ms.
 */
fun View.varyAlpha(
        from: Float = 1f,
        to: Float = 0f,
        time: Long = 300,
        interpolator: Interpolator? = null
): ObjectAnimator {
    return ObjectAnimator.ofFloat(this, "alpha", from, to).apply {
        interpolator?.let { setInterpolator(it) }
        setDuration(time)
    }
}

fun View.createDeformer(): Deformer {
    return Deformer().apply {
        // The callback captures this view and gives it the Deformer's background, but only when
        // draw() is called.
        callback = { this@createDeformer.background = this@apply.background }
    }
}

fun Deformer.setRadiusColor(color: String): Deformer {
    // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
    this.background.setColor(Color.parseColor(color))
    return this
}

fun Deformer.setRectRadius(
        topLeftRadius: Float,
        topRightRadius: Float,
        bottomLeftRadius: Float,
        bottomRightRadius: Float
): Deformer {
    // The array holds x,y pairs per corner in clockwise order: top-left, top-right, bottom-right,
    // bottom-left. So the bottom-left arguments go last.
    this.background.cornerRadii = floatArrayOf(
            topLeftRadius, topLeftRadius,
            topRightRadius, topRightRadius,
            bottomRightRadius, bottomRightRadius,
            bottomLeftRadius, bottomLeftRadius
    )
    return this
}

fun Deformer.draw() {
    // Nothing reaches the view until this call, so colour and radius changes must come before it.
    callback.invoke()
}
