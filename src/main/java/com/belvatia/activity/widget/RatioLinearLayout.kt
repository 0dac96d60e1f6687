/*
 * Sizes a LinearLayout to a fixed aspect ratio. It measures normally first, then recomputes one
 * side from the ratio string: mode 0 keeps the width, mode 1 keeps the height. Any other mode, or
 * no ratio, leaves the measured size unchanged.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.belvatia.activity.R
import com.belvatia.activity.utils.AspectRatio

class RatioLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var ratio: String? = null
    private var ratioMode = 0

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RatioLinearLayout).apply {
            // Attributes are read by styleable index: 1 is the ratio string, and 0 is the mode,
            // defaulting to 0.
            ratio = getString(1)
            ratioMode = getInt(0, 0)
            recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        ratio?.let {
            var width = measuredWidth
            var height = measuredHeight
            val aspectRatio = AspectRatio.parse(it)
            when (ratioMode) {
                // If the parsed ratio has width 16 and height 9, a width of 300 gives 300 × 9 / 16
                // = 168.75, truncated to 168.
                0 -> height = (width * aspectRatio.height * 1.0f / aspectRatio.width).toInt()
                1 -> width = (height * aspectRatio.width * 1.0f / aspectRatio.height).toInt()
            }
            // Only this view's size changes. The children keep the sizes super.onMeasure gave
            // them.
            setMeasuredDimension(width, height)
        }
    }
}
