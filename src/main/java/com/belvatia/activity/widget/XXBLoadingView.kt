/*
 * Shows a repeating loading animation as this image view's drawable. The animation is built from
 * twelve frames at 80 ms each, and any frame whose drawable resolves to null is skipped. It starts
 * when the view is attached to a window and stops when the view is detached.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.belvatia.xxb.composition.R

class XXBLoadingView(context: Context, attrs: AttributeSet) : AppCompatImageView(context, attrs) {
    private val frameIds = intArrayOf(R.drawable.ic_loading_1, R.drawable.ic_loading_2, R.drawable.ic_loading_3, R.drawable.ic_loading_4, R.drawable.ic_loading_5, R.drawable.ic_loading_6, R.drawable.ic_loading_7, R.drawable.ic_loading_8, R.drawable.ic_loading_9, R.drawable.ic_loading_10, R.drawable.ic_loading_11, R.drawable.ic_loading_12)

    private var animation = AnimationDrawable()

    init {
        frameIds.forEach {
            ContextCompat.getDrawable(context, it)?.let { drawable ->
                animation.addFrame(drawable, 80)
            }
        }
        setImageDrawable(animation)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        animation.start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animation.stop()
    }
}
