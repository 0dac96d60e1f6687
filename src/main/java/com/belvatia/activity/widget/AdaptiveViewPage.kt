/*
 * Makes the pager exactly as tall as one child. That child is the one at the index equal to
 * currentItem, and it is measured before the pager itself.
 */
package com.belvatia.activity.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

class AdaptiveViewPage : ViewPager {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        val childAt = getChildAt(currentItem)
        if (childAt != null) {
            // UNSPECIFIED lets the child report its full content height. If getChildAt returns
            // null, the parent's height spec passes through unchanged.
            childAt.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childAt.measuredHeight, View.MeasureSpec.EXACTLY)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
