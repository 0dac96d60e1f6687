/*
 * A TextView that measures itself as usual and then forces its height to match its measured width,
 * so it is always square.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class SquareTextView : AppCompatTextView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val width = measuredWidth
        // The height comes from the measured width, so after the first pass the parent's height
        // constraint has no effect on the final size.
        val height = measuredWidth

        setMeasuredDimension(width, height)
    }

}
